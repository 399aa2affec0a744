/*
 * Plays the real MIDlet from a test the way a player would. boot starts the PayPortal server and
 * MicroEmulator's headless host; after that, key presses go in through the host's DisplayAccess
 * while the test polls GameScreen's static fields. Each action is synchronised twice:
 * onEventThread waits until the display's event queue has run past it, and waitFor polls a
 * condition for up to two minutes. step, bump and play build on key and waitIdle, so every move
 * starts and ends with the hero at rest on the 32-pixel grid. boot must run first, because it sets
 * screen and midlet, which every other method reads.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import src.GameMidlet;
import stubs.PayPortal;

/**
 * The real MIDlet in MicroEmulator's headless host, driven as a player drives it. The host runs one
 * MIDlet per JVM (surefire forks one JVM per test class), and GameScreen keeps its state static.
 */
final class Handset {
    /**
     * The soft keys are raw codes passed to keyPressed as they are; POUND and STAR equal
     * Canvas.KEY_POUND and Canvas.KEY_STAR.
     */
    static final int LEFT_SOFT = -21;
    static final int RIGHT_SOFT = -22;
    static final int POUND = 35;
    static final int STAR = 42;
    /**
     * Ordered as the letters of "UDLR", which step and bump use to index it.
     */
    private static final int[] ARROWS = {Canvas.UP, Canvas.DOWN, Canvas.LEFT, Canvas.RIGHT};
    static GameScreen screen;
    static GameMidlet midlet;

    private Handset() {
    }

    /** Starts the gateway stand-in and the MIDlet, skips the intro and answers the music prompt. */
    static void boot(boolean music) throws Exception {
        // Integer.getInteger gives null when http.proxyPort is unset, and unboxing it then throws
        // NullPointerException, so the property is required.
        PayPortal.start(Integer.getInteger("http.proxyPort"));
        // Memory RMS starts every JVM with no record stores, so no save or authorization exists
        // until a test writes one; the tests read GameScreen's statics directly, which needs the
        // MIDlet on the same system class loader as the tests.
        Headless.main(new String[] {"--device", "stubs/device.xml", "--rms", "memory", "--appclassloader", "system", "src.GameMidlet"});
        waitFor("the game screen", () -> GameMidlet.display != null && GameMidlet.display.getCurrent() instanceof GameScreen);
        screen = (GameScreen) GameMidlet.display.getCurrent();
        midlet = screen.midlet;
        waitFor("the intro past the splash", () -> GameScreen.introTimer > 0);
        // FIRE is held until introTimer reaches 299; the wait for 300 then lets the prompt appear
        // before the next FIRE opens the music question, state 6.
        key(action(Canvas.FIRE), () -> GameScreen.introTimer >= 299);
        waitFor("the blinking prompt", () -> GameScreen.introTimer >= 300);
        key(action(Canvas.FIRE), () -> GameScreen.gameState == 6);
        // The right soft key answers with music on and the left with music off; both end in
        // main-menu state 1.
        key(music ? RIGHT_SOFT : LEFT_SOFT, () -> GameScreen.gameState == 1);
        assertEquals(music, GameScreen.soundOn);
    }

    static int action(int gameAction) {
        return screen.getKeyCode(gameAction);
    }

    static void waitFor(String what, BooleanSupplier condition) {
        // Polls once a millisecond for up to 120000 ms; on timeout the failure names the wait
        // together with the game state, level and menu index at that moment.
        long end = System.currentTimeMillis() + 120000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what + " in state " + GameScreen.gameState + " level " + GameScreen.levelIndex + " menu " + GameScreen.menuIndex, System.currentTimeMillis() < end);
            LockSupport.parkNanos(1000000);
        }
    }

    /** Runs on the handset's event thread, after the events queued before it. */
    static void onEventThread(Runnable runnable) throws InterruptedException {
        // If the runnable throws, countDown is skipped and the caller fails after 120 seconds with
        // the stuck message.
        CountDownLatch done = new CountDownLatch(1);
        GameMidlet.display.callSerially(() -> {
            runnable.run();
            done.countDown();
        });
        assertTrue("the event thread is stuck", done.await(120, TimeUnit.SECONDS));
    }

    /** A key pressed and released at once, for what keyPressed handles itself. */
    static void key(int code) throws InterruptedException {
        key(code, () -> true);
    }

    /** A key held until the game has taken it, for what the game thread or paint reads. */
    static void key(int code, BooleanSupplier taken) throws InterruptedException {
        DisplayAccess keys = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        // The key is pressed, then flushed so keyPressed has run, held until the game has taken
        // it, released, and flushed again so keyReleased has run before the next action.
        keys.keyPressed(code);
        onEventThread(() -> { });
        waitFor("key " + code + " to be taken", taken);
        keys.keyReleased(code);
        onEventThread(() -> { });
    }

    static void waitIdle() {
        // Holds at once outside play (state 3). In play it waits until loading, a move, a rolling
        // ball, a half-done move and venom have all finished and the hero sits on whole cells; for
        // example, playerX 48 keeps it waiting and 64 does not.
        waitFor("the hero at rest", () -> GameScreen.gameState != 3 || !GameScreen.loading && GameScreen.moveState == 0
                && !GameScreen.ballRolling && !GameScreen.midMove && !GameScreen.venomActive
                && GameScreen.playerX % 32 == 0 && GameScreen.playerY % 32 == 0);
    }

    /** One step: the arrow is held until the hero moves (after a pickup, push, key or pad), the level or state changes. */
    static void step(char direction) throws InterruptedException {
        waitIdle();
        int x = GameScreen.playerX;
        int y = GameScreen.playerY;
        int level = GameScreen.levelIndex;
        // A letter outside "UDLR" gives index -1 and so an ArrayIndexOutOfBoundsException.
        int code = action(ARROWS["UDLR".indexOf(direction)]);
        // The move counts as taken when the hero moves, when the level or state changes (an exit
        // or a death), or when a pushed round stone starts rolling while the hero stays in place.
        key(code, () -> GameScreen.playerX != x || GameScreen.playerY != y || GameScreen.levelIndex != level
                || GameScreen.gameState != 3 || GameScreen.ballRolling);
        waitIdle();
    }

    /** An arrow held until the game thread takes it, for a move that leaves the hero in place. */
    static void bump(char direction) throws InterruptedException {
        waitIdle();
        // moveState leaving 0 shows that the game thread began the move even though the hero stays
        // put.
        key(action(ARROWS["UDLR".indexOf(direction)]), () -> GameScreen.moveState != 0);
        waitIdle();
    }

    static void steps(String moves) throws InterruptedException {
        for (char move : moves.toCharArray()) {
            step(move);
        }
    }

    /** Cell of the hero: playerY is its bottom edge. */
    static int col() {
        // x >> 5 divides by the 32-pixel cell; for example, playerX 64 gives column 2.
        return GameScreen.playerX >> 5;
    }

    static int row() {
        // Because playerY is the bottom edge, playerY 416 gives 13 - 1 = row 12.
        return (GameScreen.playerY >> 5) - 1;
    }

    /** FIRE through the dialogue, one box at a time once it is typed out. */
    static void dialogue() throws InterruptedException {
        while (GameScreen.gameState == 8) {
            // A box counts as ready once its text is unlocked and either typed to its end or
            // paused twice. FIRE is then held until pressSelect clears, and the loop ends when the
            // state leaves 8.
            waitFor("a typed box", () -> GameScreen.gameState != 8 || GameScreen.textShowing && !GameScreen.textLocked
                    && (GameScreen.textPos >= GameScreen.textBuffer.length() || GameScreen.textPause >= 2));
            if (GameScreen.gameState == 8) {
                key(action(Canvas.FIRE), () -> !GameScreen.pressSelect);
            }
        }
    }

    /** Any key through the item pages. */
    static void itemPages() throws InterruptedException {
        // Exactly seven FIRE presses, each held until the page index changes or the item pages
        // (state 10) close; play, state 3, must follow.
        for (int page = 0; page < 7; page++) {
            int index = GameScreen.itemPage;
            key(action(Canvas.FIRE), () -> GameScreen.itemPage != index || GameScreen.gameState != 10);
        }
        assertEquals(3, GameScreen.gameState);
    }

    /** A menu entry chosen: the arrow moves the cursor to it, FIRE takes it. */
    static void choose(int arrow, int entry) throws InterruptedException {
        // Relies on the menus wrapping, so one arrow reaches any entry; each press is released at
        // once because keyPressed itself moves the cursor.
        while (GameScreen.menuIndex != entry) {
            key(action(arrow));
        }
        key(action(Canvas.FIRE));
    }

    /** Back to the main menu from play, the pause menu or the death screen. */
    static void mainMenu() throws InterruptedException {
        waitIdle();
        // The checks run in sequence, so play passes through the pause menu's entry 5 to the main
        // menu, while the death screen's left soft key goes there directly.
        if (GameScreen.gameState == 3) {
            key(RIGHT_SOFT);
        }
        if (GameScreen.gameState == 4) {
            choose(Canvas.DOWN, 5);
        }
        if (GameScreen.gameState == 5) {
            key(LEFT_SOFT);
        }
        assertEquals(1, GameScreen.gameState);
    }

    /** A save of the given level in RMS syGame, as saveGame writes it. */
    static void save(int level) throws Exception {
        RecordStore store = RecordStore.openRecordStore("syGame", true);
        // Record 1 holds the level and a fixed 3, the bytes that BillingTest and PauseTest read
        // back.
        byte[] data = {(byte) level, 3};
        // The first addRecord in a new store gets record ID 1, which setRecord overwrites on later
        // calls.
        if (store.getNumRecords() == 0) {
            store.addRecord(data, 0, data.length);
        } else {
            store.setRecord(1, data, 0, data.length);
        }
        store.closeRecordStore();
    }

    /** From the main menu, Continue (entry 1) into the given level, at its start. */
    static void play(int level) throws Exception {
        save(level);
        choose(Canvas.RIGHT, 1);
        // A level may open on its item pages, state 10, before play; itemPages clears them.
        waitFor("level " + level, () -> GameScreen.levelIndex == level && (GameScreen.gameState == 3 || GameScreen.gameState == 10));
        if (GameScreen.gameState == 10) {
            itemPages();
        }
        waitIdle();
    }
}
