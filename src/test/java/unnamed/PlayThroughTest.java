/*
 * Plays a new game from boot to the ending. FIRE on main-menu entry 0 starts the story, each
 * level's moves from MOVES then lead to the next level, and the ending's dialogue leads to state
 * 7, whose right soft key returns to the main menu. authorized is set directly so that the trial
 * does not end at level 5.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import src.GameMidlet;

public class PlayThroughTest {
    /** Each level's moves from its start to its exit. */
    private static final String[] MOVES = {"RRRU", "RD", "DR", "RU", "RD", "RU", "RD", "RD", "RU", "RU", "RU", "RU", "RU",
        "RU", "RU", "RU", "RU", "RU", "RU", "RU", "RU", "RU", "RU", "RD", "RU", "RU", "RU", "RU", "RU", "LU"};

    @Test
    public void newGameStoryLevelsOneToThirtyAndTheEnding() throws Exception {
        Handset.boot(true);
        Handset.key(Handset.action(Canvas.FIRE));
        assertEquals(8, GameScreen.gameState);
        Handset.dialogue();
        assertEquals(11, Dialogue.lineIndex);
        Handset.itemPages();
        GameMidlet.authorized = true;
        for (int level = 1; level <= 30; level++) {
            assertEquals(level, GameScreen.levelIndex);
            Handset.steps(MOVES[level - 1]);
        }
        assertEquals(8, GameScreen.gameState);
        Handset.dialogue();
        assertEquals(15, Dialogue.lineIndex);
        assertEquals(7, GameScreen.gameState);
        Handset.key(Handset.RIGHT_SOFT);
        assertEquals(1, GameScreen.gameState);
        Handset.key(Handset.action(Canvas.RIGHT));
        assertEquals(1, GameScreen.menuIndex);
    }
}
