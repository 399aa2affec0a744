/*
 * Covers the pause menu, the death screen, the save that pause entry 2 writes, and hideNotify
 * sending the game to the background, over one MIDlet booted with music on. The tests run in name
 * order: c continues from b's save, and every test but f ends on the main menu, where the next
 * begins. With memory RMS nothing is saved before b, so a's Continue starts the story.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The pause menu, the death screen, save and Continue, and going to the background. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseTest {
    /**
     * The right soft key opens the pause menu, state 4, with the cursor at 0, and DOWN moves it to
     * the entry.
     */
    private static void pauseEntry(int entry) throws InterruptedException {
        Handset.key(Handset.RIGHT_SOFT);
        assertEquals(4, GameScreen.gameState);
        Handset.choose(Canvas.DOWN, entry);
    }

    @Test
    public void a_continueWithoutASaveStartsTheStory() throws Exception {
        Handset.boot(true);
        Handset.choose(Canvas.RIGHT, 1);
        // There is no save yet, so Continue starts level 1 with the story dialogue, state 8,
        // followed by the item pages.
        assertEquals(8, GameScreen.gameState);
        assertEquals(1, GameScreen.levelIndex);
        Handset.dialogue();
        Handset.itemPages();
        Handset.mainMenu();
    }

    @Test
    public void b_pauseMenuEntries() throws Exception {
        Handset.play(2);
        Handset.key(Handset.RIGHT_SOFT);
        // The pause menu also has seven wrapping entries; the left soft key resumes play.
        Handset.key(Handset.action(Canvas.UP));
        assertEquals(6, GameScreen.menuIndex);
        Handset.key(Handset.action(Canvas.DOWN));
        assertEquals(0, GameScreen.menuIndex);
        Handset.key(Handset.LEFT_SOFT);
        assertEquals(3, GameScreen.gameState);
        pauseEntry(0);
        assertEquals(3, GameScreen.gameState);
        // After one step up, entry 1 puts the hero back at the level's start row 5.
        Handset.step('U');
        pauseEntry(1);
        assertEquals(3, GameScreen.gameState);
        assertEquals(5, Handset.row());
        Handset.step('U');
        // Entry 2 saves after another step up; the record keeps only the level, so c's Continue
        // still begins at row 5.
        pauseEntry(2);
        assertEquals(3, GameScreen.gameState);
        RecordStore save = RecordStore.openRecordStore("syGame", false);
        assertArrayEquals(new byte[] {2, 3}, save.getRecord(1));
        save.closeRecordStore();
        // Entry 3 shows the help page, state 2, with menuIndex 4; its left soft key returns to the
        // pause menu.
        pauseEntry(3);
        assertEquals(2, GameScreen.gameState);
        assertEquals(4, GameScreen.menuIndex);
        Handset.key(Handset.LEFT_SOFT);
        assertEquals(4, GameScreen.gameState);
        boolean music = GameScreen.soundOn;
        // Entry 4 flips the music setting, and entry 5 below it leaves for the main menu.
        Handset.choose(Canvas.DOWN, 4);
        assertEquals(!music, GameScreen.soundOn);
        Handset.key(Handset.action(Canvas.DOWN));
        Handset.key(Handset.action(Canvas.FIRE));
        assertEquals(1, GameScreen.gameState);
    }

    @Test
    public void c_continueLoadsTheSavedLevelIntoPlay() throws Exception {
        Handset.choose(Canvas.RIGHT, 1);
        assertEquals(3, GameScreen.gameState);
        assertEquals(2, GameScreen.levelIndex);
        assertEquals(5, Handset.row());
        Handset.mainMenu();
    }

    @Test
    public void d_deathScreenRestartsTheLevelOrReturnsToTheMenu() throws Exception {
        Handset.play(4);
        // On level 4 the fifth step down meets the venom and the death screen, state 5, follows.
        // The right soft key restarts at column 1 row 5; the left returns to the main menu.
        Handset.steps("DDDDD");
        Handset.waitFor("the death screen", () -> GameScreen.gameState == 5);
        Handset.key(Handset.RIGHT_SOFT);
        assertEquals(3, GameScreen.gameState);
        assertEquals(4, GameScreen.levelIndex);
        assertEquals(1, Handset.col());
        assertEquals(5, Handset.row());
        Handset.steps("DDDDD");
        Handset.waitFor("the death screen", () -> GameScreen.gameState == 5);
        Handset.key(Handset.LEFT_SOFT);
        assertEquals(1, GameScreen.gameState);
    }

    @Test
    public void e_goingToTheBackgroundPausesOrEndsInTheVenom() throws Exception {
        Handset.play(4);
        // Sent to the background during play, the game pauses to state 4.
        Handset.onEventThread(Handset.screen::hideNotify);
        assertEquals(4, GameScreen.gameState);
        Handset.key(Handset.LEFT_SOFT);
        assertEquals(3, GameScreen.gameState);
        Handset.steps("DDDD");
        // DOWN is held until venom is in flight, and venomActive is read in the same event-thread
        // run just before hideNotify. hideNotify then clears the venom and goes to the death
        // screen instead of pausing.
        Handset.key(Handset.action(Canvas.DOWN), () -> GameScreen.venomActive);
        boolean[] venomInFlight = new boolean[1];
        Handset.onEventThread(() -> {
            venomInFlight[0] = GameScreen.venomActive;
            Handset.screen.hideNotify();
        });
        assertTrue(venomInFlight[0]);
        assertFalse(GameScreen.venomActive);
        assertEquals(5, GameScreen.gameState);
        Handset.key(Handset.LEFT_SOFT);
    }

    @Test
    public void f_exitFromThePauseMenuDestroysTheMidlet() throws Exception {
        Handset.play(2);
        // Entry 6 exits the same way the main menu's exit does.
        pauseEntry(6);
        assertTrue(GameScreen.exitTimer > 0);
        Handset.waitFor("the MIDlet destroyed", () -> Handset.midlet.gameScreen == null);
    }
}
