/*
 * Walks the main menu of one booted MIDlet in name order. a boots with music off, b checks that
 * the seven entries wrap, c toggles music in settings, d scrolls help and opens About, and e
 * exits. Each test starts from the state, cursor and music setting the previous one left.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.FixMethodOrder;
import org.microemu.MIDletBridge;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Name order is required because the tests share one MIDlet and e destroys it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    @Test
    public void a_introSkipsToThePromptWhoseLeftSoftKeyTurnsMusicOff() throws Exception {
        Handset.boot(false);
        assertEquals(1, GameScreen.gameState);
        assertEquals(0, GameScreen.menuIndex);
    }

    @Test
    public void b_mainMenuWrapsOverItsSevenEntries() throws Exception {
        // From entry 0, LEFT wraps to 6 and RIGHT from 6 back to 0, so there are seven entries.
        Handset.key(Handset.action(Canvas.LEFT));
        assertEquals(6, GameScreen.menuIndex);
        Handset.key(Handset.action(Canvas.RIGHT));
        assertEquals(0, GameScreen.menuIndex);
        Handset.key(Handset.action(Canvas.RIGHT));
        assertEquals(1, GameScreen.menuIndex);
        Handset.key(Handset.action(Canvas.LEFT));
        assertEquals(0, GameScreen.menuIndex);
    }

    @Test
    public void c_musicSettingTogglesUntilTheLeftSoftKey() throws Exception {
        // Entry 3 opens settings, state 2. FIRE turns music on from boot's off, the right soft key
        // turns it off, and the left soft key returns with the cursor reset to 0.
        Handset.choose(Canvas.RIGHT, 3);
        assertEquals(2, GameScreen.gameState);
        Handset.key(Handset.action(Canvas.FIRE));
        assertTrue(GameScreen.soundOn);
        Handset.key(Handset.RIGHT_SOFT);
        assertEquals(false, GameScreen.soundOn);
        Handset.key(Handset.LEFT_SOFT);
        assertEquals(1, GameScreen.gameState);
        assertEquals(0, GameScreen.menuIndex);
    }

    @Test
    public void d_helpScrollsWithinZeroToTwelveAndAboutReturns() throws Exception {
        Handset.choose(Canvas.RIGHT, 4);
        assertEquals(2, GameScreen.gameState);
        Handset.key(Handset.action(Canvas.UP));
        assertEquals(0, GameScreen.helpScroll);
        // Fourteen DOWN presses from 0 stop at 12, and UP at 0 stays at 0, so the scroll is
        // clamped to 0..12.
        for (int line = 0; line < 14; line++) {
            Handset.key(Handset.action(Canvas.DOWN));
        }
        assertEquals(12, GameScreen.helpScroll);
        Handset.key(Handset.action(Canvas.UP));
        assertEquals(11, GameScreen.helpScroll);
        Handset.key(Handset.action(Canvas.FIRE));
        assertEquals(1, GameScreen.gameState);
        assertEquals(0, GameScreen.helpScroll);
        Handset.choose(Canvas.RIGHT, 5);
        assertEquals(2, GameScreen.gameState);
        Handset.key(Handset.RIGHT_SOFT);
        assertEquals(1, GameScreen.gameState);
    }

    @Test
    public void e_exitShowsTheFarewellThenDestroysTheMidlet() throws Exception {
        // Exit starts exitTimer; destroying the MIDlet clears its gameScreen and resets the timer
        // to 0 before the host lets it go.
        Handset.choose(Canvas.RIGHT, 6);
        assertTrue(GameScreen.exitTimer > 0);
        Handset.waitFor("the MIDlet destroyed", () -> Handset.midlet.gameScreen == null);
        assertEquals(0, GameScreen.exitTimer);
        Handset.waitFor("the host to drop the MIDlet", () -> MIDletBridge.getCurrentMIDlet() != Handset.midlet);
    }
}
