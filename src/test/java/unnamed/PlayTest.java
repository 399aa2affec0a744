/*
 * Checks each rule of play on a level whose map holds it. Each test enters its level through play,
 * which writes a save and uses Continue, so every test starts at its level's start whatever ran
 * before; @After returns to the main menu for the next test. Results are read from GameScreen's
 * statics: tiles, overlayMap and effectMap indexed [column][row], the hero's pixel position,
 * counters and inventory.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules of play, each on the level whose map holds it, reached by Continue from a save. */
public class PlayTest {
    @BeforeClass
    public static void boot() throws Exception {
        Handset.boot(false);
    }

    @After
    public void backToTheMainMenu() throws Exception {
        Handset.mainMenu();
    }

    @Test
    public void walkingStopsAtWallsAndCoinsAreCounted() throws Exception {
        Handset.play(1);
        // Level 1 starts at column 1 row 12, that is playerX 32 and playerY 416. The blocked bumps
        // leave the hero there but set facing to 3 after the last, downward one.
        assertEquals(1, Handset.col());
        assertEquals(12, Handset.row());
        Handset.bump('L');
        Handset.bump('D');
        assertEquals(32, GameScreen.playerX);
        assertEquals(416, GameScreen.playerY);
        assertEquals(3, GameScreen.facing);
        // The coin at column 2 row 11 is counted once and its tile becomes 0.
        Handset.steps("UR");
        assertEquals(2, Handset.col());
        assertEquals(11, Handset.row());
        assertEquals(1, GameScreen.moneyCount);
        assertEquals(0, GameScreen.tiles[2][11]);
    }

    @Test
    public void stonesMoveOntoFloorPressButtonsAndSinkInWater() throws Exception {
        Handset.play(1);
        // The second step right pushes the stone from column 3 to column 4.
        Handset.steps("RR");
        assertEquals(3, GameScreen.tiles[4][12]);
        assertEquals(0, GameScreen.tiles[3][12]);
        assertEquals(3, Handset.col());
        // A stone on the button at (5,12) makes overlayMap there and the tile at (4,11) negative;
        // once the stone is pushed on to (6,12), both are positive again.
        Handset.step('R');
        assertEquals(-19, GameScreen.overlayMap[5][12]);
        assertEquals(-23, GameScreen.tiles[4][11]);
        Handset.step('R');
        assertEquals(3, GameScreen.tiles[6][12]);
        assertEquals(19, GameScreen.tiles[5][12]);
        assertEquals(23, GameScreen.tiles[4][11]);
        // The last step up pushes a stone into the water at (1,9): the tile becomes 0, effectMap
        // records 7, and the next step up walks onto that cell.
        Handset.steps("LLLLUU");
        assertEquals(10, Handset.row());
        assertEquals(7, GameScreen.effectMap[1][9]);
        assertEquals(0, GameScreen.tiles[1][9]);
        Handset.step('U');
        assertEquals(9, Handset.row());
    }

    @Test
    public void roundStonesRollUntilBlockedAndSink() throws Exception {
        Handset.play(3);
        // On level 3 the round stone pushed from (2,10) rolls to column 11, where it is blocked,
        // while the hero stays at column 1.
        Handset.steps("DDR");
        assertEquals(4, GameScreen.tiles[11][10]);
        assertEquals(0, GameScreen.tiles[2][10]);
        assertEquals(1, Handset.col());
        assertEquals(10, Handset.row());
        // A second round stone rolls along row 12 into the water at (6,12) and sinks: effectMap
        // records 8, and both (6,12) and (5,12) read 0.
        Handset.steps("DDR");
        assertEquals(8, GameScreen.effectMap[6][12]);
        assertEquals(0, GameScreen.tiles[6][12]);
        assertEquals(0, GameScreen.tiles[5][12]);
        assertEquals(1, Handset.col());
        assertEquals(12, Handset.row());
    }

    @Test
    public void aKeyOpensOnlyTheDoorsOfItsColour() throws Exception {
        Handset.play(2);
        // On level 2 the door at (4,5), tile 30, stays shut against a bump, which keeps the hero
        // at column 5.
        Handset.bump('L');
        assertEquals(30, GameScreen.tiles[4][5]);
        assertEquals(5, Handset.col());
        // The key at (6,5) goes into inventory slot 0 as 11 and leaves floor behind; the next step
        // down reaches level 3.
        Handset.step('R');
        assertEquals(11, GameScreen.inventory[0]);
        assertEquals(0, GameScreen.tiles[6][5]);
        Handset.step('D');
        assertEquals(3, GameScreen.levelIndex);
    }

    @Test
    public void aPlacedBombClearsTheBranchesAroundIt() throws Exception {
        Handset.play(3);
        // The step up takes a bomb. POUND places it as tile 7 at (1,6); after the hero steps away,
        // the blast clears it and the branches at (1,5) and (2,5), and play goes on.
        Handset.step('U');
        assertEquals(1, GameScreen.bombCount);
        Handset.key(Handset.POUND);
        assertEquals(7, GameScreen.tiles[1][6]);
        assertEquals(0, GameScreen.bombCount);
        Handset.step('D');
        Handset.waitFor("the blast", () -> !GameScreen.bombPlaced);
        assertEquals(0, GameScreen.tiles[1][5]);
        assertEquals(0, GameScreen.tiles[2][5]);
        assertEquals(0, GameScreen.tiles[1][6]);
        assertEquals(3, GameScreen.gameState);
    }

    @Test
    public void aTeleportPadMovesTheHeroToItsTwin() throws Exception {
        Handset.play(3);
        // One step right on level 3 lands on a pad whose twin is at column 10 row 2.
        Handset.step('R');
        assertEquals(10, Handset.col());
        assertEquals(2, Handset.row());
    }

    @Test
    public void snakeVenomKillsUnlessAStoneCoversTheHero() throws Exception {
        Handset.play(4);
        // At column 8 on level 4 a stone covers the hero from the venom; two steps down leave that
        // cover, and the hero dies.
        Handset.steps("DRRRRRRR");
        assertEquals(8, Handset.col());
        assertEquals(3, GameScreen.gameState);
        Handset.steps("DD");
        Handset.waitFor("the death screen", () -> GameScreen.gameState == 5);
    }

    @Test
    public void starDescribesTheFacedTileAndTheLeftSoftKeyBrowses() throws Exception {
        Handset.play(1);
        // After one step right on level 1 the faced tile is a stone. STAR shows its text and sets
        // infoTimer, and a second STAR clears it.
        Handset.step('R');
        Handset.key(Handset.STAR);
        assertEquals("石块：可推入水中，阻挡蚂蚁和蛇的攻击", GameScreen.textBuffer.toString());
        assertTrue(GameScreen.infoTimer > 0);
        Handset.key(Handset.STAR);
        assertEquals(0, GameScreen.infoTimer);
        // Browse mode moves playerY as a cursor, 32 pixels per UP (416 to 384), and up to 0 at the
        // map's top; leaving browse mode puts the hero back at 64,416.
        Handset.key(Handset.LEFT_SOFT);
        assertFalse(GameScreen.playMode);
        Handset.key(Handset.action(javax.microedition.lcdui.Canvas.UP));
        assertEquals(384, GameScreen.playerY);
        // In browse mode '*' describes the cell under the cursor, even at the map's edge.
        Handset.key(Handset.action(javax.microedition.lcdui.Canvas.RIGHT));
        Handset.key(Handset.STAR);
        assertEquals("石块：可推入水中，阻挡蚂蚁和蛇的攻击", GameScreen.textBuffer.toString());
        Handset.key(Handset.STAR);
        while (GameScreen.playerY > 0) {
            Handset.key(Handset.action(javax.microedition.lcdui.Canvas.UP));
        }
        Handset.key(Handset.STAR);
        assertEquals("不可活动的地图装饰物", GameScreen.textBuffer.toString());
        Handset.key(Handset.STAR);
        Handset.key(Handset.LEFT_SOFT);
        assertTrue(GameScreen.playMode);
        assertEquals(416, GameScreen.playerY);
        assertEquals(64, GameScreen.playerX);
    }

    /** Level 2's ant kills in the cell it is drawn in: a hero behind it dies on its way back. */
    @Test
    public void theAntKillsAHeroInItsOwnCellBothWays() throws Exception {
        Handset.play(2);
        Handset.steps("UUULLL");
        // The ant's column is its x shifted right by 5. Heading right (direction 0), x is antLeftX
        // + antOffset; heading left, it is antRightX - antOffset. 128 is the left edge of column
        // 4.
        Handset.waitFor("the ant past column 3", () -> GameScreen.antDirection == 0 && GameScreen.antLeftX + GameScreen.antOffset >= 128);
        Handset.step('U');
        Handset.waitFor("the death screen", () -> GameScreen.gameState == 5);
        assertEquals(1, GameScreen.antDirection);
        // When the hero died, the ant had turned and was in column 2.
        assertEquals(2, (GameScreen.antRightX - GameScreen.antOffset) >> 5);
        Handset.key(Handset.RIGHT_SOFT);
        Handset.steps("UUU");
        // This time the ant heads left below 128, and the death comes after it has turned right
        // again, at column 5.
        Handset.waitFor("the ant back past column 4", () -> GameScreen.antDirection == 1 && GameScreen.antRightX - GameScreen.antOffset < 128);
        Handset.step('U');
        Handset.waitFor("the death screen", () -> GameScreen.gameState == 5);
        assertEquals(0, GameScreen.antDirection);
        assertEquals(5, (GameScreen.antLeftX + GameScreen.antOffset) >> 5);
    }
}
