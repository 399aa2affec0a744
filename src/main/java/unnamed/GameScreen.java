/*
 * Runs a grid puzzle game on a 176x204 full-screen Canvas. A worker thread in run() moves the hero
 * at most once per 40 ms pass and requests repaints, paint() draws whichever screen gameState
 * selects, and the key callbacks turn presses into flags and menu actions. Each level is read from
 * /res/<n>.promap: loadMap fills three byte layers, loadLevelConfig places the hero and the
 * camera, and loadLevel rebuilds the button layer and the sunk-object layer from the interaction
 * grid. moveHero steps 4 px at a time and rewrites that grid as stones slide, buttons open doors,
 * items are taken and snakes get a clear shot, while drawGame renders the grids and runs the ant
 * patrol and the bomb timer during painting. All state lives in static fields shared by the
 * thread, the paint callback and the key callbacks; image groups are loaded and nulled per screen,
 * and progress is stored as a two-byte RecordStore record.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import src.GameMidlet;

public final class GameScreen extends Canvas implements Runnable {
    // 字体与显示参数
    public static final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Width in pixels of one glyph, set once in the constructor; text boxes, the dialog line
     * length and label positions are all sized in multiples of it.
     */
    public static byte charWidth;
    /**
     * Font height in pixels; help lines, info boxes and drawText rows step down by it.
     */
    public static byte lineHeight;
    /**
     * Direction of the current step for moveHero and updateWalkFrame: 0 idle, 1 up (smaller y), 2
     * down, 3 left, 4 right.
     */
    public static byte moveState;
    /**
     * Hero sprite frame 0-11, used as a column of heroImage: 0-2 face up, 3-5 down, 6-8 left, 9-11
     * right. The first frame of each group is the standing pose that run() sets on stopping and
     * that placeBomb requires.
     */
    public static byte facing;
    /**
     * Shared labels: index 1 is drawn at the lower left and index 0 at the lower right of framed
     * screens, index 2 while loading, and the last one as the splash prompt.
     */
    public static final String[] buttonLabels = new String[]{"确定", "取消", ".........", "任意键继续"};
    /**
     * True while the hero is controlled. False in browse mode, where the direction keys move a
     * cell cursor held in playerX/playerY and the hero's spot waits in saveX/saveY.
     */
    public static boolean playMode;
    /**
     * Screen selector read by paint, run and the key handlers; the codes are listed in the
     * constructor.
     */
    public static byte gameState;
    /**
     * Map size in cells, read from the first two bytes of the map file; every grid is indexed
     * [col][row] within it.
     */
    public static byte mapCols;
    public static byte mapRows;
    /**
     * Paints left before destroyApp after exit is chosen; 60 when set, 0 when no exit is pending.
     */
    public static byte exitTimer;
    /**
     * Paints left of the black level-cleared screen that drawGame lays over everything;
     * resetLevelState sets it to 30.
     */
    public static byte fadeTimer;
    /**
     * Page 0-6 of the item guide shown in gameState 10; each key press advances it, and passing
     * page 6 starts play.
     */
    public static byte itemPage;
    /**
     * Counts walk-frame calls so that facing advances on every second one.
     */
    public static byte moveCounter;
    /**
     * Global animation tick, 0-24, advanced once per run() pass; coins, ants, the rolling ball and
     * blinking prompts take their frame from it.
     */
    public static byte animFrame;
    /**
     * Frame counter for the splash (starting at -40) and for the story intro (rising by 2 up to
     * 195); it is set back to 0 when those screens end.
     */
    public static int introTimer;
    /**
     * Help text scroll in lines, 0-12; lines past the first nine are drawn only once scrolled far
     * enough.
     */
    public static byte helpScroll;
    /**
     * Ant direction: 0 toward antRightX, 1 back toward antLeftX.
     */
    public static byte antDirection;
    /**
     * Ant patrol: antLeftX is the left end, antRightX the right end, antY the row top, antOffset
     * the progress in px.
     */
    public static int antLeftX;
    public static int antY;
    public static int antRightX;
    public static int antOriginX;
    public static int antOffset;
    /**
     * Bombs carried; placeBomb spends one, and the count is drawn while it is above zero.
     */
    public static byte bombCount;
    /**
     * Countdown of a placed bomb in paints, from 80. The value shifted right by 4 is the digit
     * shown, so 80 shows 5 and 16 shows 1; below 16 the blast runs.
     */
    public static byte bombFuse;
    /**
     * Paints left for the level-name banner: 70 after each level load, and 0 once describeTile
     * reuses textBuffer.
     */
    public static byte messageTimer;
    /**
     * Paints left for the tile-info box, set to 200 when describeTile fills textBuffer; the star
     * key clears it early.
     */
    public static short infoTimer;
    /**
     * Hero's left edge in map pixels, a multiple of 32 except in mid-step.
     */
    public static int playerX;
    /**
     * Hero's bottom edge in map pixels, so an aligned hero occupies row (playerY - 32) >> 5; for
     * 416 that is row 12.
     */
    public static int playerY;
    /**
     * Last settled hero position. It is where the hero is drawn while a ball rolls or while
     * browsing, and where a blocked or sunk ball sends playerX/playerY back to.
     */
    public static int saveX;
    public static int saveY;
    /**
     * Top-left of the visible 176x204 window in map pixels, kept inside the map by drawGame and
     * loadLevelConfig.
     */
    public static int cameraX;
    public static int cameraY;
    /**
     * Map-pixel start of the venom shot, set by the snake scans; drawVenom moves it by
     * venomOffset.
     */
    public static int venomX;
    public static int venomY;
    /**
     * Venom flight direction: 1 up, 2 down, 3 left, 4 right. It also picks the 15 px frame in
     * badWaterImage.
     */
    public static byte venomDir;
    /**
     * Pixels the venom has travelled, growing by 16 per paint until it reaches the hero.
     */
    public static int venomOffset;
    /**
     * Coins collected in this level; loadLevel resets it, and it is drawn only when above zero.
     */
    public static int moneyCount;
    /**
     * Current level, 1-30; it is saved, loaded and used to build the map file name.
     */
    public static byte levelIndex;
    /**
     * Four slots holding key ids 10-13, or 0 when empty; loadLevel empties them.
     */
    public static byte[] inventory;
    /**
     * Button layer: the button id 18-21 where a button exists, negated while a stone or ball
     * covers it, and 0 elsewhere.
     */
    public static byte[][] overlayMap;
    /**
     * Sunk-object layer: 6 for water from the map, 7 for a sunk stone and 8 for a sunk ball (both
     * drawn by drawEffects), and 0 elsewhere.
     */
    public static byte[][] effectMap;
    /**
     * Cell the current step is entering, set by moveHero. Once a step completes it equals the
     * hero's own cell, and bombs and level exits are judged by it.
     */
    public static int playerCol = 0;
    public static int playerRow = 0;
    /**
     * Scratch holder for the ground tile being drawn in drawGame.
     */
    public static byte currentTile;
    /**
     * Visible cell window [viewStartCol, viewEndCol) x [viewStartRow, viewEndRow), clipped to the
     * map; every drawn layer loops over it.
     */
    public static int viewStartCol = 0;
    public static int viewStartRow = 0;
    public static int viewEndCol = 0;
    public static int viewEndRow = 0;
    /**
     * Distance from the window's first cell edge to the camera; drawGame translates Graphics by
     * its negative.
     */
    public static int offsetX = 0;
    public static int offsetY = 0;
    /**
     * Ground layer from the map file, flat and row-major (index col + row * mapCols). A value v
     * draws tileImages[v - 1], and 0 draws nothing.
     */
    public static byte[] tileLayer1;
    public static byte[] tileLayer2;
    /**
     * Interaction grid [col][row] that all game rules read and write. Positive ids are objects;
     * negative ids are opened doors and count as walkable.
     */
    public static byte[][] tiles;
    public static boolean soundOn;
    /**
     * Set while drawDialog is still typing out text; keyPressed and keyReleased ignore every key
     * meanwhile.
     */
    public static boolean textLocked;
    /**
     * True while a dialog text is loaded; the story screen calls setText only when it is false.
     */
    public static boolean textShowing;
    public static boolean pressLeft;
    public static boolean pressRight;
    public static boolean pressUp;
    public static boolean pressDown;
    public static boolean pressSelect;
    public static boolean pressSoft1;
    public static boolean pressSoft2;
    /**
     * Set by any accepted press and cleared on release; the splash and the item guide poll it from
     * paint.
     */
    public static boolean anyKeyDown;
    public static boolean continueChosen;
    public static boolean helpFromMenu;
    /**
     * Set when a step targets an opened door, and when a stone is shoved toward one. drawMapCells
     * then draws the sliding stone from the door cells, which shows only while a push flag is set.
     */
    public static boolean pushing;
    /**
     * True while a step is unfinished, so run() cannot start a new direction until the hero is
     * aligned again.
     */
    public static boolean midMove;
    public static boolean venomActive;
    /**
     * True while a round stone rolls on its own: input is ignored, no snake fires, and the hero is
     * drawn at saveX/saveY while playerX/playerY follow the ball.
     */
    public static boolean ballRolling;
    /**
     * A bomb (tile 7) is on the map; only one may be placed at a time.
     */
    public static boolean bombPlaced;
    public static boolean gameWon;
    /**
     * Raised by resetLevelState before a level change and lowered when loadLevel finishes; while
     * it is set, paint draws only a loading label.
     */
    public static boolean loading;
    /**
     * Direction of the stone being pushed. The push code calls resetPush before setting one, so at
     * most one of the four is set.
     */
    public static boolean pushLeft;
    public static boolean pushRight;
    public static boolean pushUp;
    public static boolean pushDown;
    /**
     * Only the cell of the current step target is true, rebuilt by clearMarks. A stone in the
     * marked cell is drawn sliding with the hero instead of at its grid spot.
     */
    public static boolean[][] markedCells;
    /**
     * Glyphs per dialog line, derived from charWidth in the constructor.
     */
    public static byte charsPerLine;
    /**
     * Number of dialog characters revealed so far. It keeps counting across pages and is reset
     * when the text ends.
     */
    public static short textPos;
    /**
     * Dialog lines filled on the current page, 0-2; at 2 the typing stops until the select key
     * turns the page.
     */
    public static byte textPause;
    /**
     * Shared text holder for the level banner, the tile-info box and dialog text; each user clears
     * it before writing.
     */
    public static StringBuffer textBuffer;
    /**
     * Dialog length in lines, rounded up by setText.
     */
    public static byte textPages;
    /**
     * Index of the first dialog line on screen; it advances by 2 because each page shows two
     * lines.
     */
    public static byte textPage;
    /**
     * Highlighted entry 0-6 in the main and pause menus. On the help screen it selects the page: 3
     * music, 4 help, 5 about.
     */
    public static byte menuIndex;
    /**
     * Graphics of the paint in progress, kept so the static draw helpers can reach it; it is valid
     * only during paint.
     */
    public static Graphics screen;

    // 资源：菜单光标
    public Image cursorImage;
    public Image cursorImage2;

    /**
     * Static because the static drawNumber reads it; that method reads digit frames 8 px apart
     * from it.
     */
    public static Image digitImage;
    public Image mapImage;
    /**
     * 32 px tiles cut from map.png by splitMapTiles; index v - 1 draws ground value v.
     */
    public Image[] tileImages;
    public Image heroImage;
    public Image bugleImage;
    public Image menuBackground;
    public Image systemImage;
    public Image menuLetterImage;
    public Image buttonImage;

    public Image keyImage;
    public Image woodOpenDoorImage;
    public Image stoneOpenDoorImage;
    public Image woodDoorImage;
    public Image stoneDoorImage;
    public Image stoneImage;
    public Image snakeImage;
    public Image badWaterImage;
    public Image roundStoneImage;
    public Image moneyImage;
    public Image treeImage;
    public Image antImage;
    public Image bombImage;
    public Image didaoImage;

    public Image logoImage;
    public Image logoBackImage;

    public Image runImage;
    public Image flashHandImage;
    public Image spImage;
    public Image dialogBackImage;
    public Image startRunImage;
    public Image startBackImage;
    public Image[] pangImages;
    public Image[] liuImages;
    public Image gameOverImage;
    /**
     * Worker that runs run(); it is started at the end of the constructor.
     */
    public Thread gameThread;
    public GameMidlet midlet;
    /**
     * Start time of the current run() pass, then that pass's duration, used to pace passes to 40
     * ms.
     */
    public static long frameTime;
    public static InputStream musicStream;
    /**
     * Looping background music. It stays null if creation failed, and playMusic's general catch
     * absorbs the resulting exception.
     */
    public static Player musicPlayer;

    /**
     * Sets up text metrics, the music player and the splash, then starts the worker thread.
     * charWidth and textBuffer are set here and are needed by the first paint.
     */
    public GameScreen(GameMidlet midlet) {
        super();
        setFullScreenMode(true);

        // One glyph: half the width of the two-glyph label. All text layout counts glyphs with it.
        charWidth = (byte) (font.stringWidth(buttonLabels[0]) >> 1);
        lineHeight = (byte) font.getHeight();
        textBuffer = new StringBuffer();
        // For charWidth 12: 126 / 12 = 10, minus 1 gives 9 glyphs per dialog line.
        charsPerLine = (byte) ((126 / charWidth) - 1);
        // A one-slot placeholder; splitMapTiles replaces it when a level's images load.
        tileImages = new Image[1];
        inventory = new byte[4];

        // 加载音乐资源（midi），用于背景音乐
        try {
            // A failure here is only printed or swallowed, so the game continues without music.
            musicStream = getClass().getResourceAsStream("/res/1.mid");
            musicPlayer = Manager.createPlayer(musicStream, "audio/midi");
        } catch (MediaException me) {
            System.out.println(me);
        } catch (Exception e) {
        }

        // The story dialog starts from its first line.
        Dialogue.lineIndex = 0;
        this.midlet = midlet;
        loadLogoImages(); // 加载启动画面图像
        gameState = 0; // 0:启动 1:主菜单 2:帮助 3:游戏 4:暂停 5:死亡 6:选择音乐 7:结束 8:剧情 10:物品说明

        // repaint is called before the thread starts so the splash (gameState 0) shows at once.
        repaint();
        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * Cuts map.png into 32x32 tiles from left to right, so a 320 px wide strip yields 10 tiles.
     * The source image is dropped afterwards, so this has to run right after map is loaded.
     */
    private void splitMapTiles() {
        tileImages = null;
        tileImages = new Image[mapImage.getWidth() >> 5];
        for (int tileIndex = 0; tileIndex < (mapImage.getWidth() >> 5); tileIndex++) {
            tileImages[tileIndex] = Image.createImage(mapImage, tileIndex << 5, 0, 32, 32, Sprite.TRANS_NONE);
        }
        mapImage = null;
        System.gc();
    }

    // 启动画面资源
    private void loadLogoImages() {
        logoBackImage = loadImage("logoback");
        runImage = loadImage("run");
        flashHandImage = loadImage("flashhand");
        logoImage = loadImage("logo");
        spImage = loadImage("sp");
        // Negative start: the sp image shows for the first 40 paints before the runner animation
        // begins at 0.
        introTimer = -40;
    }

    // 进入主菜单并释放启动资源
    public final void startMenu() {
        // The splash and game-over images are no longer needed once the menu is up.
        gameOverImage = null;
        logoBackImage = null;
        runImage = null;
        flashHandImage = null;
        logoImage = null;
        spImage = null;
        System.gc();

        // Menu images load only when absent. loadLevelImages and loadStoryImages null
        // menuLetterImage, which triggers a reload after a game.
        if (menuLetterImage == null) {
            menuBackground = loadImage("menu");
            bugleImage = loadImage("bugle");
            menuLetterImage = loadImage("menu_letter");
            cursorImage = loadImage("hand");
            cursorImage2 = loadImage("hand1");
        }

        // The main menu opens on its first entry.
        gameState = 1;
        menuIndex = 0;
        repaint();
    }

    // 加载关卡所需图像
    private void loadLevelImages() {
        // 释放菜单图像以节省内存
        menuBackground = null;
        menuLetterImage = null;
        System.gc();

        // The map strip must be split before anything draws tiles.
        mapImage = loadImage("map");
        splitMapTiles();
        heroImage = loadImage("hero");
        keyImage = loadImage("key");
        stoneImage = loadImage("stone");

        stoneDoorImage = loadImage("stonedoor");
        woodDoorImage = loadImage("wooddoor");
        buttonImage = loadImage("button");
        woodOpenDoorImage = loadImage("woodopendoor");
        stoneOpenDoorImage = loadImage("stoneopendoor");
        snakeImage = loadImage("snake");
        badWaterImage = loadImage("badwater");
        roundStoneImage = loadImage("roundstone");
        moneyImage = loadImage("money");
        treeImage = loadImage("tree");
        antImage = loadImage("ant");
        bombImage = loadImage("bomb");
        digitImage = loadImage("number");
        didaoImage = loadImage("didao");
        systemImage = loadImage("system");

        // Images must load first, because loadLevel may switch to the item guide, which measures
        // stoneImage.
        loadLevel(levelIndex);
    }

    // 释放关卡图像以节省内存
    private void unloadLevelImages() {
        // Called when leaving play for the menu, for the ending, or for the level 5 form;
        // loadLevelImages reloads these images before play resumes.
        mapImage = null;
        heroImage = null;
        keyImage = null;
        stoneImage = null;
        stoneDoorImage = null;
        woodDoorImage = null;
        buttonImage = null;
        woodOpenDoorImage = null;
        stoneOpenDoorImage = null;
        snakeImage = null;
        badWaterImage = null;
        roundStoneImage = null;
        moneyImage = null;
        treeImage = null;
        digitImage = null;
        systemImage = null;
        System.gc();
    }

    // 剧情资源
    private void loadStoryImages() {
        menuBackground = null;
        menuLetterImage = null;
        System.gc();

        // Three portrait frames per speaker, indexed by Dialogue.portraits[..][1].
        pangImages = new Image[3];
        liuImages = new Image[3];
        for (byte frameIndex = 0; frameIndex < pangImages.length; frameIndex++) {
            pangImages[frameIndex] = loadImage("pang_" + frameIndex);
            liuImages[frameIndex] = loadImage("liu_" + frameIndex);
        }
        // run.png is loaded again here as startRunImage, separate from the splash copy that
        // startMenu frees.
        startBackImage = loadImage("startback");
        startRunImage = loadImage("run");
        dialogBackImage = loadImage("dialogback");
    }

    // 剧情退出时释放资源
    private void unloadStoryImages() {
        // Drops the portrait frames once the story ends; the background images stay referenced.
        for (byte frameIndex = 0; frameIndex < pangImages.length; frameIndex++) {
            pangImages[frameIndex] = null;
            liuImages[frameIndex] = null;
        }
        System.gc();
    }

    // 绘制按钮层
    private void drawOverlays() {
        // Buttons are drawn under the other objects, whether pressed or not. Math.abs turns a
        // covered (negated) id back into 18-21, and subtracting 18 picks the colour frame 0-3.
        // Adding offsetX cancels drawGame's translate, so column c lands at c * 32 - cameraX on
        // screen.
        for (int col = viewStartCol; col < viewEndCol; col++) {
            for (int row = viewStartRow; row < viewEndRow; row++) {
                if (overlayMap[col][row] != 0) {
                    drawButton(Math.abs(overlayMap[col][row]) - 18, (col << 5) + offsetX - cameraX, (row << 5) + offsetY - cameraY);
                }
            }
        }
    }

    // 绘制特效层
    private void drawEffects() {
        // Only the sunk stone (7) and the sunk ball (8) are drawn; water cells (6) have no case
        // here. Both are drawn 2 px lower than a standing object.
        for (int col = viewStartCol; col < viewEndCol; col++) {
            for (int row = viewStartRow; row < viewEndRow; row++) {
                switch (effectMap[col][row]) {
                    case 7:
                        screen.setClip((col << 5) + offsetX - cameraX, (row << 5) + offsetY - cameraY + 2, 32, 32);
                        screen.drawImage(stoneImage, (col << 5) + offsetX - cameraX, (row << 5) + offsetY - cameraY + 2, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 8:
                        drawRoundStone(0, (col << 5) + offsetX - cameraX, (row << 5) + offsetY - cameraY + 2);
                        break;
                }
            }
        }
    }

    // 绘制多行居中文本
    private static void drawText(String text, int startY, int lineWidth) {
        // The line count is the length divided by lineWidth, rounded up. Every line holds
        // lineWidth glyphs except a last partial one of length % lineWidth. Example: 13 glyphs at
        // width 7 give lines of 7 and 6, both starting at x = (176 - 7 * charWidth) / 2.
        for (byte line = 0; line < (text.length() % lineWidth == 0 ? text.length() / lineWidth : (text.length() / lineWidth) + 1); line++) {
            screen.drawSubstring(text, line * lineWidth,
                    line < text.length() / lineWidth ? lineWidth : text.length() % lineWidth,
                    (176 - lineWidth * charWidth) / 2, startY + lineHeight * line,
                    Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * Frame 0 is drawn during the countdown and frame 1 during the blast.
     */
    private void drawBomb(int frame, int x, int y) {
        drawClipped(bombImage, x, y, frame * 32, 0, 32, 32);
    }

    // 绘制金币帧
    private void drawMoney(int frame, int x, int y) {
        // Coin frames are 25 px square; callers pass animFrame % 5 to cycle through five of them.
        drawClipped(moneyImage, x, y, frame * 25, 0, 25, 25);
    }

    // 绘制钥匙帧
    private void drawKey(int frame, int x, int y) {
        // Key frames are square, with a side equal to the image height, one per colour 0-3.
        drawClipped(keyImage, x, y, frame * keyImage.getHeight(), 0, keyImage.getHeight(), keyImage.getHeight());
    }

    // 绘制木门闭合帧
    private void drawWoodDoor(int frame, int x, int y) {
        drawClipped(woodDoorImage, x, y, frame * 32, 0, 32, 32);
    }

    // 绘制木门打开帧
    private void drawWoodOpenDoor(int frame, int x, int y) {
        // The open-door strip is split by width into four equal frames.
        drawClipped(woodOpenDoorImage, x, y, frame * (woodOpenDoorImage.getWidth() >> 2), 0, woodOpenDoorImage.getWidth() >> 2, 32);
    }

    // 绘制石门闭合帧
    private void drawStoneDoor(int part, int x, int y) {
        drawClipped(stoneDoorImage, x, y, part * 32, 0, 32, 32);
    }

    // 绘制石门打开帧
    private void drawStoneOpenDoor(int frame, int x, int y) {
        drawClipped(stoneOpenDoorImage, x, y, frame * (stoneOpenDoorImage.getWidth() >> 2), 0, stoneOpenDoorImage.getWidth() >> 2, 32);
    }

    // 绘制按钮
    private void drawButton(int frame, int x, int y) {
        drawClipped(buttonImage, x, y, frame * 32, 0, 32, 32);
    }

    private void drawSnake(int frame, int x, int y) {
        drawClipped(snakeImage, x, y, frame * 32, 0, 32, 32);
    }

    private void drawRoundStone(int frame, int x, int y) {
        drawClipped(roundStoneImage, x, y, frame * 32, 0, 32, 32);
    }

    private void drawDidao(int frame, int x, int y) {
        drawClipped(didaoImage, x, y, frame * 32, 0, 32, 32);
    }

    // 绘制正在被推动的石块（位于玩家前方一格）
    private void drawSlideStone() {
        // pushLeft draws the stone 32 px left of the hero, pushUp one cell above the hero's own
        // cell, and pushRight and pushDown likewise. The stone is bottom-anchored like the hero.
        if (pushLeft) {
            screen.setClip(playerX + offsetX - cameraX - 32, playerY + offsetY - cameraY - 32, 32, 32);
            screen.drawImage(stoneImage, playerX + offsetX - cameraX - 32, playerY + offsetY - cameraY, Graphics.BOTTOM | Graphics.LEFT);
        } else if (pushRight) {
            screen.setClip(playerX + offsetX - cameraX + 32, playerY + offsetY - cameraY - 32, 32, 32);
            screen.drawImage(stoneImage, playerX + offsetX - cameraX + 32, playerY + offsetY - cameraY, Graphics.BOTTOM | Graphics.LEFT);
        } else if (pushUp) {
            screen.setClip(playerX + offsetX - cameraX, playerY + offsetY - cameraY - 64, 32, 32);
            screen.drawImage(stoneImage, playerX + offsetX - cameraX, playerY + offsetY - cameraY - 32, Graphics.BOTTOM | Graphics.LEFT);
        } else if (pushDown) {
            screen.setClip(playerX + offsetX - cameraX, playerY + offsetY - cameraY, 32, 32);
            screen.drawImage(stoneImage, playerX + offsetX - cameraX, playerY + offsetY - cameraY + 32, Graphics.BOTTOM | Graphics.LEFT);
        }
    }

    /**
     * Same placement as drawSlideStone, but the ball cycles frames animFrame % 3 so it appears to
     * roll. In the pushDown case the top edge is at playerY, the same cell that drawSlideStone
     * fills with its bottom anchor at playerY + 32.
     */
    private void drawSlideRoundStone() {
        if (pushLeft) {
            drawClipped(roundStoneImage, playerX + offsetX - cameraX - 32, playerY + offsetY - cameraY - 32, 32 * (animFrame % 3), 0, 32, 32);
        } else if (pushRight) {
            drawClipped(roundStoneImage, playerX + offsetX - cameraX + 32, playerY + offsetY - cameraY - 32, 32 * (animFrame % 3), 0, 32, 32);
        } else if (pushUp) {
            drawClipped(roundStoneImage, playerX + offsetX - cameraX, playerY + offsetY - cameraY - 64, 32 * (animFrame % 3), 0, 32, 32);
        } else if (pushDown) {
            drawClipped(roundStoneImage, playerX + offsetX - cameraX, playerY + offsetY - cameraY, 32 * (animFrame % 3), 0, 32, 32);
        }
    }

    // 蚂蚁来回巡逻的动画，并判定与英雄碰撞
    private void updateAnts(int x1, int y, int x2) {
        // Only levels 2, 14, 15, 17 and 18 have an ant, and loadLevelConfig sets its ends for
        // those. This runs once per paint, so the ant moves 8 px per paint and crosses a 32 px
        // cell in four paints.
        switch (levelIndex) {
            case 2:
            case 14:
            case 15:
            case 17:
            case 18:
                switch (antDirection) {
                    case 0:
                        // antOffset counts from the starting end; reaching the full span flips the
                        // direction.
                        if (antOffset < x2 - x1) {
                            antOffset += 8;
                            if (tiles[(x1 + antOffset + 1) >> 5][y >> 5] > 0) {
                                // The right end shrinks to the cell before the block. For x1 32
                                // and offset 64, the check hits column (97 >> 5) = 3, so antRightX
                                // becomes 64.
                                antRightX = x1 + antOffset - 32;
                                // Only loadLevelConfig restores the ends, so a shrunk patrol stays
                                // shrunk for the rest of the level even if the blocking object
                                // moves away.
                                antOffset = 0;
                                antDirection = 1;
                                return;
                            }
                            // 碰撞检测
                            if ((x1 + antOffset >> 5) == (playerX >> 5) && (y >> 5) == ((playerY - 32) >> 5) && playMode) {
                                if (soundOn) {
                                    stopMusic();
                                }
                                gameState = 5;
                                return;
                            }
                            // Rightward frames are 2 and 3 of antImage, alternating every two
                            // ticks; leftward uses 0 and 1.
                            drawClipped(antImage, (x1 + antOffset) + offsetX - cameraX, y + offsetY - cameraY, 32 * ((animFrame >> 1) % 2 + 2), 0, 32, 32);
                        } else {
                            antOffset = 0;
                            antDirection = 1;
                        }
                        break;
                    case 1:
                        if (antOffset < x2 - x1) {
                            antOffset += 8;
                            // Moving left, the probe is one pixel left of the ant's edge. Example:
                            // x2 192 with offset 72 probes column 119 >> 5 = 3; if that cell is
                            // blocked, antLeftX becomes 120 + 72 % 32 = 128, the first pixel of
                            // column 4.
                            if (tiles[(x2 - antOffset - 1) >> 5][y >> 5] > 0) {
                                antLeftX = x2 - antOffset + antOffset % 32;
                                antOffset = 0;
                                antDirection = 0;
                                return;
                            }
                            // 碰撞检测
                            if ((x2 - antOffset) >> 5 == (playerX >> 5) && (y >> 5) == ((playerY - 32) >> 5) && playMode) {
                                if (soundOn) {
                                    stopMusic();
                                }
                                gameState = 5;
                                return;
                            }
                            // Drawn at x2 - antOffset, mirroring the rightward case.
                            drawClipped(antImage, x2 + offsetX - cameraX - antOffset, y + offsetY - cameraY, 32 * ((animFrame >> 1) % 2), 0, 32, 32);
                        } else {
                            antOffset = 0;
                            antDirection = 0;
                            return;
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Returns true when no overlay cell still holds this positive button id, that is when every
     * button of that colour is covered (negated). Example: with two buttons of id 18, covering the
     * first leaves the other at 18 and gives false; covering the second gives true, and the doors
     * open.
     */
    private static boolean hasNoOverlay(int target) {
        for (int col = 0; col < mapCols; col++) {
            for (int row = 0; row < mapRows; row++) {
                if (overlayMap[col][row] == target) {
                    return false;
                }
            }
        }
        return true;
    }

    // 根据tiles数组构建按钮层
    private static void buildOverlay() {
        // Must run after loadMap. The button ids also stay in tiles, where the step code treats
        // them as walkable.
        overlayMap = new byte[mapCols][mapRows];
        for (int col = 0; col < mapCols; col++) {
            for (int row = 0; row < mapRows; row++) {
                if (tiles[col][row] >= 18 && tiles[col][row] <= 21) {
                    overlayMap[col][row] = tiles[col][row];
                } else {
                    overlayMap[col][row] = 0;
                }
            }
        }
    }

    // 根据tiles数组构建特效层（水等）
    private static void buildEffects() {
        // Only water (6) is copied; moveHero adds the sunk markers 7 and 8 later, as stones drop
        // into water.
        effectMap = new byte[mapCols][mapRows];
        for (int col = 0; col < mapCols; col++) {
            for (int row = 0; row < mapRows; row++) {
                if (tiles[col][row] == 6) {
                    effectMap[col][row] = tiles[col][row];
                } else {
                    effectMap[col][row] = 0;
                }
            }
        }
    }

    // 检测玩家是否处于毒蛇射程内，射程内无遮挡时返回false并记录毒液起点
    private static boolean scanSnakeUp() {
        // Tile 26 lies below the hero in its column and fires upward. The scan covers the rows
        // from playerY >> 5 (the row under the hero's own cell when aligned) up to the snake, and
        // any tile 1-4 or snake 26-29 between them is cover. Example: with playerY 128 and a snake
        // at row 6, rows 4 and 5 are checked; an empty gap sets the venom start to (col * 32 + 8,
        // 192).
        for (int col = 0; col < mapCols; col++) {
            for (int row = 0; row < mapRows; row++) {
                switch (tiles[col][row]) {
                    case 26:
                        if (!ballRolling && (playerX >> 5 == col) && (playerY >> 5 <= row)) {
                            // The first tile 26 that lines up decides the result: covered returns
                            // true, open returns false, and later snakes of this kind are not
                            // checked.
                            for (int scanRow = playerY >> 5; scanRow < row; scanRow++) {
                                if ((tiles[col][scanRow] > 0 && tiles[col][scanRow] < 5) || (tiles[col][scanRow] > 25 && tiles[col][scanRow] < 30)) {
                                    return true;
                                }
                            }
                            venomX = (col << 5) + 8;
                            venomY = row << 5;
                            venomDir = 1;
                            venomOffset = 0;
                            return false;
                        }
                        break;
                }
            }
        }
        return true;
    }

    /**
     * Mirror of scanSnakeUp for tile 27 above the hero, firing down. Rows from just below the
     * snake through the hero's own row are checked, and the venom starts at the snake's lower
     * edge.
     */
    private static boolean scanSnakeDown() {
        for (int col = 0; col < mapCols; col++) {
            for (int row = 0; row < mapRows; row++) {
                switch (tiles[col][row]) {
                    case 27:
                        if (!ballRolling && (playerX >> 5 == col) && (playerY >> 5 > row)) {
                            for (int scanRow = row + 1; scanRow < playerY >> 5; scanRow++) {
                                if ((tiles[col][scanRow] > 0 && tiles[col][scanRow] < 5) || (tiles[col][scanRow] > 25 && tiles[col][scanRow] < 30)) {
                                    return true;
                                }
                            }
                            venomX = (col << 5) + 8;
                            venomY = (row << 5) + 32;
                            venomDir = 2;
                            venomOffset = 0;
                            return false;
                        }
                        break;
                }
            }
        }
        return true;
    }

    /**
     * Tile 28 in the hero's own row, at or right of the hero, fires left. Columns from the hero's
     * up to the snake's are checked, and the venom starts at the snake's left edge, 8 px down.
     */
    private static boolean scanSnakeLeft() {
        for (int col = 0; col < mapCols; col++) {
            for (int row = 0; row < mapRows; row++) {
                switch (tiles[col][row]) {
                    case 28:
                        if (!ballRolling && (playerY >> 5) - 1 == row && (playerX >> 5 <= col)) {
                            for (int scanCol = playerX >> 5; scanCol < col; scanCol++) {
                                if ((tiles[scanCol][row] > 0 && tiles[scanCol][row] < 5) || (tiles[scanCol][row] > 25 && tiles[scanCol][row] < 30)) {
                                    return true;
                                }
                            }
                            venomX = col << 5;
                            venomY = (row << 5) + 8;
                            venomDir = 3;
                            venomOffset = 0;
                            return false;
                        }
                        break;
                }
            }
        }
        return true;
    }

    /**
     * Tile 29 at or left of the hero fires right. Columns from just right of the snake through the
     * hero's own column are checked, and the venom starts at the snake's right edge.
     */
    private static boolean scanSnakeRight() {
        for (int col = 0; col < mapCols; col++) {
            for (int row = 0; row < mapRows; row++) {
                switch (tiles[col][row]) {
                    case 29:
                        if (!ballRolling && (playerY >> 5) - 1 == row && (playerX >> 5 >= col)) {
                            for (int scanCol = col + 1; scanCol < (playerX >> 5) + 1; scanCol++) {
                                if ((tiles[scanCol][row] > 0 && tiles[scanCol][row] < 5) || (tiles[scanCol][row] > 25 && tiles[scanCol][row] < 30)) {
                                    return true;
                                }
                            }
                            venomX = (col << 5) + 32;
                            venomY = (row << 5) + 8;
                            venomDir = 4;
                            venomOffset = 0;
                            return false;
                        }
                        break;
                }
            }
        }
        return true;
    }

    // 根据英雄朝向读取当前瓦片信息并提示文本
    private static void describeTile() {
        byte tileX = 0;
        byte tileY = 0;
        // 浏览模式下说明光标所在的格子，即 3-5 的 (playerX >> 5, playerY >> 5)
        switch (playMode ? facing : 3) {
            // Facing up reads the cell above, using the same playerY - 33 as moveHero. Facing down
            // reads row playerY >> 5, the cell below the hero. Facing left or right reads the
            // neighbouring cell in the hero's row.
            case 0:
            case 1:
            case 2:
                tileX = (byte) (playerX >> 5);
                tileY = (byte) (((playerY - 33) >> 5));
                break;
            case 3:
            case 4:
            case 5:
                tileX = (byte) (playerX >> 5);
                tileY = (byte) (playerY >> 5);
                break;
            case 6:
            case 7:
            case 8:
                tileX = (byte) ((playerX - 1) >> 5);
                tileY = (byte) ((playerY - 32) >> 5);
                break;
            case 9:
            case 10:
            case 11:
                tileX = (byte) ((playerX + 32) >> 5);
                tileY = (byte) ((playerY - 32) >> 5);
                break;
        }
        // The banner is hidden here because the banner and this box both show textBuffer.
        messageTimer = 0;
        textBuffer.delete(0, textBuffer.length());
        // Ids without a case (5, 6, 7, negative ids and others) leave the buffer empty and
        // infoTimer at 0, so no box appears.
        switch (tiles[tileX][tileY]) {
            case 0:
            case 1:
                infoTimer = 200;
                textBuffer.append("不可活动的地图装饰物");
                return;
            case 2:
                infoTimer = 200;
                textBuffer.append("树枝：可以被炸弹炸掉");
                return;
            case 3:
                infoTimer = 200;
                textBuffer.append("石块：可推入水中，阻挡蚂蚁和蛇的攻击");
                return;
            case 4:
                infoTimer = 200;
                textBuffer.append("石球：滚动的，可推入水中，阻挡蚂蚁和蛇的攻击");
                return;
            case 9:
                infoTimer = 200;
                textBuffer.append("炸弹：放置后#键引爆，消除部分周围物体");
                return;
            case 10:
            case 11:
            case 12:
            case 13:
                infoTimer = 200;
                textBuffer.append("钥匙：可开启同颜色的木门");
                return;
            // 木门：关闭状态
            case 14:
            case 15:
            case 16:
            case 17:
            case 30:
            case 31:
            case 32:
            case 33:
                infoTimer = 200;
                textBuffer.append("木门：需同颜色的钥匙方可打开");
                return;
            // 按钮
            case 18:
            case 19:
            case 20:
            case 21:
                infoTimer = 200;
                textBuffer.append("按钮：用石头压住可开启石门");
                return;
            // 石门：关闭状态
            case 22:
            case 23:
            case 24:
            case 25:
            case 34:
            case 35:
            case 36:
            case 37:
                infoTimer = 200;
                textBuffer.append("石门：需同颜色按钮全部压住才可开启");
                return;
            case 26:
            case 27:
            case 28:
            case 29:
                infoTimer = 200;
                textBuffer.append("毒蛇：可吐射毒液的蛇，可致死");
                break;
            case 40:
            case 41:
            case 42:
            case 43:
                infoTimer = 200;
                textBuffer.append("通道：瞬间移动到另一个通道的出口");
                return;
        }
    }

    // 绘制地图中可交互的对象（门、蛇、炸弹等）
    private void drawMapCells(int startCol, int startRow, int endCol, int endRow) {
        // Negative ids are opened doors: -22 to -25 use the open stone strip and -14 to -17 the
        // open wood strip, while -34 to -37 and -30 to -33 use the closed stone and wood strips
        // raised 24 px. The positive ids 30-37 are drawn with the open strips.
        for (int col = startCol; col < endCol; col++) {
            for (int row = startRow; row < endRow; row++) {
                switch (tiles[col][row]) {
                    case -0x25:
                    case -0x24:
                    case -0x23:
                    case -0x22:
                        drawStoneDoor(-tiles[col][row] - 34, (col << 5) + offsetX - cameraX, (row << 5) + offsetY - cameraY - 24);
                        // A stone pushed into a door is cleared from tiles, so it is drawn from
                        // here; the drawSlide helpers draw nothing unless a push flag is set.
                        if (pushing) {
                            if (ballRolling) {
                                drawSlideRoundStone();
                            } else {
                                drawSlideStone();
                            }
                        }
                        break;
                    case -0x21:
                    case -0x20:
                    case -0x1f:
                    case -0x1e:
                        drawWoodDoor(-tiles[col][row] - 30, (col << 5) + offsetX - cameraX, (row << 5) + offsetY - cameraY - 24);
                        if (pushing) {
                            if (ballRolling) {
                                drawSlideRoundStone();
                            } else {
                                drawSlideStone();
                            }
                        }
                        break;
                    case -0x19:
                    case -0x18:
                    case -0x17:
                    case -0x16:
                        drawStoneOpenDoor(-tiles[col][row] - 22, (col << 5) + offsetX - cameraX, (row << 5) + offsetY - cameraY);
                        if (pushing) {
                            if (ballRolling) {
                                drawSlideRoundStone();
                            } else {
                                drawSlideStone();
                            }
                        }
                        break;
                    case -0x11:
                    case -0x10:
                    case -0xf:
                    case -0xe:
                        drawWoodOpenDoor(-tiles[col][row] - 14, (col << 5) + offsetX - cameraX, (row << 5) + offsetY - cameraY);
                        if (pushing) {
                            if (ballRolling) {
                                drawSlideRoundStone();
                            } else {
                                drawSlideStone();
                            }
                        }
                        break;
                    case 2:
                        screen.setClip((col << 5) + offsetX - cameraX, (row << 5) + offsetY - cameraY, 32, 32);
                        screen.drawImage(treeImage, (col << 5) + offsetX - cameraX, (row << 5) + offsetY - cameraY, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 3:
                        // At rest every stone is drawn in its cell; while the hero moves, the
                        // stone in the marked target cell is drawn sliding ahead of it.
                        if (moveState == 0) {
                            screen.setClip((col << 5) + offsetX - cameraX, (row << 5) + offsetY - cameraY, 32, 32);
                            screen.drawImage(stoneImage, (col << 5) + offsetX - cameraX, (row << 5) + offsetY - cameraY, Graphics.TOP | Graphics.LEFT);
                        } else if (markedCells[col][row]) {
                            drawSlideStone();
                        } else {
                            screen.setClip((col << 5) + offsetX - cameraX, (row << 5) + offsetY - cameraY, 32, 32);
                            screen.drawImage(stoneImage, (col << 5) + offsetX - cameraX, (row << 5) + offsetY - cameraY, Graphics.TOP | Graphics.LEFT);
                        }
                        break;
                    case 4:
                        if (ballRolling) {
                            if (markedCells[col][row]) {
                                drawSlideRoundStone();
                            } else {
                                drawRoundStone(0, (col << 5) + offsetX - cameraX, (row << 5) + offsetY - cameraY);
                            }
                        } else {
                            drawRoundStone(0, (col << 5) + offsetX - cameraX, (row << 5) + offsetY - cameraY);
                        }
                        break;
                    case 5:
                        drawMoney(animFrame % 5, (col << 5) + offsetX - cameraX + 3, (row << 5) + offsetY - cameraY + 3);
                        break;
                    case 7:
                        // 绘制炸弹帧并更新倒计时
                        if (bombPlaced) {
                            // The fuse drops by one per paint: 80 down to 16 show the digits 5 to
                            // 1, then for fuse 15 down to 0 the blast frame shows and explodeArea
                            // runs on each paint. At -1 the cell empties and another bomb may be
                            // placed.
                            if ((bombFuse >> 4) > 0) {
                                drawBomb(0, (col << 5) + offsetX - cameraX, (row << 5) + offsetY - cameraY);
                                drawNumber(bombFuse >> 4, (col << 5) + offsetX - cameraX + 12, (row << 5) + offsetY - cameraY + 12);
                            } else {
                                drawBomb(1, (col << 5) + offsetX - cameraX, (row << 5) + offsetY - cameraY);
                                // explodeArea takes the top-left corner of the 3x3 block centred
                                // on the bomb.
                                explodeArea(col - 1, row - 1);
                            }
                            bombFuse--;
                            if (bombFuse < 0) {
                                tiles[col][row] = 0;
                                bombPlaced = false;
                            }
                        }
                        break;
                    case 9:
                        drawBomb(0, (col << 5) + offsetX - cameraX, (row << 5) + offsetY - cameraY);
                        break;
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                        // Keys are drawn 8 px in from the cell corner; the id minus 10 picks the
                        // colour frame.
                        drawKey(tiles[col][row] - 10, (col << 5) + offsetX - cameraX + 8, (row << 5) + offsetY - cameraY + 8);
                        break;
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                        drawWoodDoor(tiles[col][row] - 14, (col << 5) + offsetX - cameraX, (row << 5) + offsetY - cameraY);
                        break;
                    // 石门闭合
                    case 22:
                    case 23:
                    case 24:
                    case 25:
                        drawStoneDoor(tiles[col][row] - 22, (col << 5) + offsetX - cameraX, (row << 5) + offsetY - cameraY);
                        break;
                    case 26:
                    case 27:
                    case 28:
                    case 29:
                        drawSnake(tiles[col][row] - 26, (col << 5) + offsetX - cameraX, (row << 5) + offsetY - cameraY);
                        break;
                    case 30:
                    case 31:
                    case 32:
                    case 33:
                        drawWoodOpenDoor(tiles[col][row] - 30, (col << 5) + offsetX - cameraX, (row << 5) + offsetY - cameraY);
                        break;
                    case 34:
                    case 35:
                    case 36:
                    case 37:
                        drawStoneOpenDoor(tiles[col][row] - 34, (col << 5) + offsetX - cameraX, (row << 5) + offsetY - cameraY);
                        break;
                    case 40:
                    case 41:
                    case 42:
                    case 43:
                        drawDidao(tiles[col][row] - 40, (col << 5) + offsetX - cameraX, (row << 5) + offsetY - cameraY);
                        break;
                }
            }
        }
    }

    /**
     * Clears input and push flags and raises loading before levelIndex changes. loadLevel lowers
     * loading again when it finishes, and fadeTimer makes the next 30 game paints show the
     * level-cleared screen.
     */
    private static void resetLevelState() {
        resetKeys();
        resetPush();
        moveState = 0;
        fadeTimer = 30;
        loading = true;
    }

    // 当角色走到特定地块时，根据当前关卡切换到下一关或结束游戏
    private void onTileEvent(int levelId) {
        // playerCol/playerRow is the cell being entered, so a level ends on the first 4 px step
        // into its exit: an opened door with a fixed negated id. For example, level 1 waits for
        // -0x17 (-23), the opened form of stone door 23.
        switch (levelId) {
            case 1:
            case 21:
                if (tiles[playerCol][playerRow] == -0x17) {
                    resetLevelState();
                    levelIndex++;
                    loadLevel(levelIndex);
                    return;
                }
                return;
            case 2:
                if (tiles[playerCol][playerRow] == -0x1f) {
                    resetLevelState();
                    levelIndex++;
                    loadLevel(levelIndex);
                    return;
                }
                return;
            case 3:
            case 9:
                if (tiles[playerCol][playerRow] == -0xf) {
                    resetLevelState();
                    levelIndex++;
                    loadLevel(levelIndex);
                    return;
                }
                return;
            case 4:
            case 7:
            case 8:
            case 12:
            case 14:
            case 16:
            case 17:
            case 19:
            case 24:
            case 25:
            case 26:
            case 27:
                if (tiles[playerCol][playerRow] == -0xe) {
                    resetLevelState();
                    levelIndex++;
                    loadLevel(levelIndex);
                    return;
                }
                return;
            case 5:
                if (tiles[playerCol][playerRow] == -0x19) {
                    // Level 5 moves on only when GameMidlet.authorized is set. Otherwise the level
                    // is saved, the midlet shows its help form with a message, and the level
                    // images are freed.
                    if (GameMidlet.authorized) {
                        resetLevelState();
                        levelIndex++;
                        loadLevel(levelIndex);
                        return;
                    }
                    saveGame();
                    midlet.showHelpForm();
                    midlet.helpForm.append("《胖树叶求婚记》试玩5关，游戏试玩结束，请购买验证码验证后继续");
                    unloadLevelImages();
                    return;
                }
                return;
            case 6:
                if (tiles[playerCol][playerRow] == -0x20) {
                    resetLevelState();
                    levelIndex++;
                    loadLevel(levelIndex);
                    return;
                }
                return;
            case 10:
            case 22:
                if (tiles[playerCol][playerRow] == -0x1e) {
                    resetLevelState();
                    levelIndex++;
                    loadLevel(levelIndex);
                    return;
                }
                return;
            case 11:
            case 15:
                if (tiles[playerCol][playerRow] == -0x11) {
                    resetLevelState();
                    levelIndex++;
                    loadLevel(levelIndex);
                    return;
                }
                return;
            case 13:
            case 18:
                if (tiles[playerCol][playerRow] == -0x10) {
                    resetLevelState();
                    levelIndex++;
                    loadLevel(levelIndex);
                    return;
                }
                return;
            case 20:
            case 28:
                if (tiles[playerCol][playerRow] == -0x16) {
                    resetLevelState();
                    levelIndex++;
                    loadLevel(levelIndex);
                    return;
                }
                return;
            case 23:
                if (tiles[playerCol][playerRow] == -0x19) {
                    resetLevelState();
                    levelIndex++;
                    loadLevel(levelIndex);
                    return;
                }
                return;
            case 29:
                if (tiles[playerCol][playerRow] == -0x18) {
                    resetLevelState();
                    levelIndex++;
                    loadLevel(levelIndex);
                    return;
                }
                return;
            case 30:
                if (tiles[playerCol][playerRow] == -0x19) {
                    resetLevelState();
                    // 结局之后不调用 loadLevel，在此清除 loading，主线程与绘制才能继续
                    loading = false;
                    unloadLevelImages();
                    loadStoryImages();
                    gameWon = true;
                    if (soundOn) {
                        stopMusic();
                    }
                    gameState = 8;
                    repaint();
                    return;
                }
                return;
        }
    }

    // 读取关卡配置
    private static void loadLevelConfig() {
        // The banner shows for 70 paints; textBuffer is cleared first because describeTile and the
        // dialog share it.
        messageTimer = 70;
        textBuffer.delete(0, textBuffer.length());
        // Each banner names the exit door, and onTileEvent's ids agree with one colour index per
        // strip: 0 yellow, 1 red, 2 blue, 3 purple. Example: level 6 names a blue wood door and
        // waits for -32, which is frame 32 - 30 = 2 of doors 30-33.
        switch (levelIndex) {
            case 1:
                textBuffer.append("通过红色石门");
                // saveX/saveY start at the spawn because drawHero reads them during a roll or in
                // browse mode before the first completed step updates them.
                playerX = 32;
                saveX = 32;
                playerY = 416;
                saveY = 416;
                break;
            case 2:
                textBuffer.append("通过红色木门");
                playerX = 160;
                saveX = 160;
                playerY = 192;
                saveY = 192;
                // Ant levels also set the patrol ends, which updateAnts may shrink; antOffset 0
                // restarts the patrol from antLeftX, moving right since loadLevel sets
                // antDirection to 0.
                antOriginX = 32;
                antY = 32;
                antLeftX = 32;
                antRightX = 192;
                antOffset = 0;
                break;
            case 3:
                textBuffer.append("通过红色木门");
                playerX = 32;
                saveX = 32;
                playerY = 288;
                saveY = 288;
                break;
            case 4:
                textBuffer.append("通过黄色木门");
                playerX = 32;
                saveX = 32;
                playerY = 192;
                saveY = 192;
                break;
            case 5:
                textBuffer.append("通过紫色石门");
                playerX = 64;
                saveX = 64;
                playerY = 64;
                saveY = 64;
                break;
            case 6:
                textBuffer.append("通过蓝色木门");
                playerX = 192;
                saveX = 192;
                playerY = 352;
                saveY = 352;
                break;
            case 7:
                textBuffer.append("通过黄色木门");
                playerX = 32;
                saveX = 32;
                playerY = 64;
                saveY = 64;
                break;
            case 8:
                textBuffer.append("通过黄色木门");
                playerX = 32;
                saveX = 32;
                playerY = 64;
                saveY = 64;
                break;
            case 9:
                textBuffer.append("通过红色木门");
                playerX = 224;
                saveX = 224;
                playerY = 352;
                saveY = 352;
                break;
            case 10:
                textBuffer.append("通过黄色木门");
                playerX = 224;
                saveX = 224;
                playerY = 288;
                saveY = 288;
                break;
            case 11:
                textBuffer.append("通过紫色木门");
                playerX = 32;
                saveX = 32;
                playerY = 416;
                saveY = 416;
                break;
            case 12:
                textBuffer.append("通过黄色木门");
                playerX = 32;
                saveX = 32;
                playerY = 416;
                saveY = 416;
                break;
            case 13:
                textBuffer.append("通过蓝色木门");
                playerX = 32;
                saveX = 32;
                playerY = 416;
                saveY = 416;
                break;
            case 14:
                textBuffer.append("通过黄色木门");
                playerX = 32;
                saveX = 32;
                playerY = 384;
                saveY = 384;
                antLeftX = 96;
                antOriginX = 32;
                antY = 32;
                antRightX = 256;
                antOffset = 0;
                break;
            case 15:
                textBuffer.append("通过紫色木门");
                playerX = 32;
                saveX = 32;
                playerY = 352;
                saveY = 352;
                antLeftX = 32;
                antOriginX = 32;
                antY = 32;
                antRightX = 320;
                antOffset = 0;
                break;
            case 16:
                textBuffer.append("通过黄色木门");
                playerX = 96;
                saveX = 96;
                playerY = 416;
                saveY = 416;
                break;
            case 17:
                textBuffer.append("通过黄色木门");
                playerX = 160;
                saveX = 160;
                playerY = 288;
                saveY = 288;
                antLeftX = 32;
                antOriginX = 160;
                antY = 160;
                antRightX = 320;
                antOffset = 0;
                break;
            case 18:
                textBuffer.append("通过蓝色木门");
                playerX = 256;
                saveX = 256;
                playerY = 256;
                saveY = 256;
                break;
            case 19:
                textBuffer.append("通过黄色木门");
                playerX = 64;
                saveX = 64;
                playerY = 416;
                saveY = 416;
                break;
            case 20:
                textBuffer.append("通过黄色石门");
                playerX = 224;
                saveX = 224;
                playerY = 320;
                saveY = 320;
                break;
            case 21:
                textBuffer.append("通过红色石门");
                playerX = 32;
                saveX = 32;
                playerY = 384;
                saveY = 384;
                break;
            case 22:
                textBuffer.append("通过黄色木门");
                playerX = 32;
                saveX = 32;
                playerY = 320;
                saveY = 320;
                break;
            case 23:
                textBuffer.append("通过紫色石门");
                playerX = 64;
                saveX = 64;
                playerY = 224;
                saveY = 224;
                break;
            case 24:
                textBuffer.append("通过黄色木门");
                playerX = 64;
                saveX = 64;
                playerY = 64;
                saveY = 64;
                break;
            case 25:
                textBuffer.append("通过黄色木门");
                playerX = 160;
                saveX = 160;
                playerY = 128;
                saveY = 128;
                break;
            case 26:
                textBuffer.append("通过黄色木门");
                playerX = 32;
                saveX = 32;
                playerY = 128;
                saveY = 128;
                break;
            case 27:
                textBuffer.append("通过黄色木门");
                playerX = 32;
                saveX = 32;
                playerY = 256;
                saveY = 256;
                break;
            case 28:
                textBuffer.append("通过黄色石门");
                playerX = 32;
                saveX = 32;
                playerY = 256;
                saveY = 256;
                break;
            case 29:
                textBuffer.append("通过蓝色石门");
                playerX = 32;
                saveX = 32;
                playerY = 256;
                saveY = 256;
                break;
            case 30:
                textBuffer.append("通过紫色石门");
                playerX = 352;
                saveX = 352;
                playerY = 128;
                saveY = 128;
                break;
        }
        // Cleared until the first step sets them from the new position.
        playerCol = 0;
        playerRow = 0;

        // Centres the camera on the hero (88 is half of 176, 102 half of 204), then clamps it into
        // the map. Example: a 10-column map is 320 px wide, so playerX 288 gives 200, which is
        // clamped to 320 - 176 = 144.
        cameraX = playerX - 88;
        cameraX = cameraX < 0 ? 0 : cameraX;
        cameraY = playerY - 102;
        cameraY = cameraY < 0 ? 0 : cameraY;

        // The upper clamp uses mapCols/mapRows of the map just read, so loadMap must run first.
        if (cameraX > (mapCols << 5) - 176) {
            cameraX = (mapCols << 5) - 176;
        }
        if (cameraY > (mapRows << 5) - 204) {
            cameraY = (mapRows << 5) - 204;
        }

        viewStartCol = cameraX >> 5;
        viewStartRow = cameraY >> 5;

        // 参与渲染的列数与行数
        viewEndCol = viewStartCol + 5 + 2;
        // drawGame recomputes this window on every game paint, with one row fewer, so these values
        // only last until that first paint.
        viewEndRow = viewStartRow + 6 + 3;
        viewStartCol = viewStartCol < 0 ? 0 : viewStartCol;
        viewStartRow = viewStartRow < 0 ? 0 : viewStartRow;
        viewEndCol = viewEndCol > mapCols ? mapCols : viewEndCol;
        viewEndRow = viewEndRow > mapRows ? mapRows : viewEndRow;
        // offsetX is how far the camera sits inside the first visible column; cameraX 40 gives
        // start column 1 and offsetX 8.
        offsetX = cameraX - (viewStartCol << 5);
        offsetY = cameraY - (viewStartRow << 5);
    }

    // 开始游戏（新游戏或读取存档继续）
    private void startGame() {
        gameWon = false;
        moveState = 2;
        facing = 3;
        fadeTimer = 0;
        // 存档读出状态3后、关卡载入前，主循环不得按旧地图移动英雄（loadLevel 恢复 playMode）
        playMode = false;

        // Continue reads levelIndex and gameState from the record store; an empty store or a
        // failed read falls back to a new game with the story.
        if (continueChosen) {
            if (!loadGame()) {
                levelIndex = 1;
                gameState = 8;
                loadStoryImages();
            }
        } else {
            levelIndex = 1;
            gameState = 8;
            loadStoryImages();
        }

        // A loaded save holds gameState 3, so only a continued game loads its level here; a new
        // game loads it when the story ends.
        if (gameState == 3) {
            loadLevelImages();
        }
        continueChosen = false;
        repaint();
    }

    /**
     * 读取关卡地图并重置关卡状态
     */
    private void loadLevel(int level) {
        // A failed map read is only printed, and the level setup continues.
        try {
            loadMap(level);// 读取map
        } catch (Exception e) {
            System.out.println("load map is Error.");
        }

        // The config runs after loadMap because it clamps the camera against the new map size.
        loadLevelConfig();
        // Per-level flags are reset so nothing from a death, a restart or the previous level
        // carries over.
        playMode = true;
        bombFuse = 0;
        bombCount = 0;
        itemPage = 0;
        moneyCount = 0;
        antDirection = 0;
        infoTimer = 0;
        gameWon = false;
        bombPlaced = false;
        textShowing = false;
        ballRolling = false;
        venomActive = false;
        midMove = false;
        textLocked = false;
        helpFromMenu = false;
        resetPush();
        pushing = false;

        // 重置动态层
        overlayMap = null;
        effectMap = null;
        System.gc();// 释放原内存
        // Keys do not carry over between levels.
        for (int itemIndex = 0; itemIndex < inventory.length; itemIndex++) {
            inventory[itemIndex] = 0;
        }
        // Both layers are rebuilt from the fresh tiles.
        buildOverlay();
        buildEffects();
        // Level 1 opens the item guide first, unless this load is a retry from the death screen
        // (5) or from the pause menu (4).
        if (levelIndex == 1 && gameState != 5 && gameState != 4) {
            anyKeyDown = false;
            gameState = 10;
        } else {
            gameState = 3;
            if (soundOn) {
                playMusic();
            }
        }
        repaint();
        // loading is lowered last, so paint keeps showing the loading label until every grid is
        // ready.
        loading = false;
    }

    // 绘制游戏界面
    public final void paint(Graphics g) {
        // Every paint first clears the whole 176x204 screen to black, before the state's own
        // drawing.
        g.setColor(0);// 黑色
        g.fillRect(0, 0, 176, 204);// 填充屏幕背景
        g.setFont(font);

        // During a level change only a centred label two glyphs wide is drawn, so nothing reads
        // the grids meanwhile.
        if (loading) {
            g.setColor(0xffffff);// 白色
            g.drawString(buttonLabels[2], (176 - 2 * charWidth) >> 1, 102, Graphics.TOP | Graphics.LEFT);
            return;
        }
        // The static helpers draw through screen, so it must be set before any state is drawn.
        screen = g;

        switch (gameState) {
            case 0: {// 启动屏
                g.drawImage(logoBackImage, 0, 40, Graphics.TOP | Graphics.LEFT);
                // Splash timeline: below 0 the sp image shows; from 0 to 87 the runner crosses to
                // x 88; from 88 to 99 the hand flashes; after that the logo is revealed by a clip
                // whose height grows 1 px per paint, and then the runner leaves.
                if (introTimer < 300) {
                    introTimer++;
                    if (introTimer < 0) {
                        g.drawImage(spImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                    } else if (introTimer < 88) {
                        // 跑动动画
                        drawClipped(runImage, introTimer, 110, (introTimer % 16 >> 1) * 21, 0, 21, 39);
                    } else if (introTimer < 90) {
                        drawClipped(flashHandImage, 88, 110, 0, 0, 36, 39);
                    } else if (introTimer < 100) {
                        drawClipped(flashHandImage, 88, 110, ((introTimer % 10 >> 1) + 1) * 36, 0, 36, 39);
                    } else if (introTimer < (120 + logoImage.getHeight())) {
                        // 显示游戏名字
                        g.setClip(51, 47, 76, (introTimer - 88) - 12);
                        g.drawImage(logoImage, 51, 47, Graphics.TOP | Graphics.LEFT);
                        drawClipped(flashHandImage, 88, 110, ((introTimer % 6 >> 1) + 3) * 36, 0, 36, 39);
                    } else if (introTimer < (123 + logoImage.getHeight())) {
                        g.drawImage(logoImage, 51, 47, Graphics.TOP | Graphics.LEFT);
                        drawClipped(flashHandImage, 88, 110, ((introTimer % 6 >> 1) + 3) * 36, 0, 36, 39);
                    } else if (introTimer < (216 + logoImage.getHeight())) {
                        g.drawImage(logoImage, 51, 47, Graphics.TOP | Graphics.LEFT);
                        drawClipped(runImage, introTimer - 92, 110, (introTimer % 16 >> 1) * 21, 0, 21, 39);
                    } else {
                        g.drawImage(logoImage, 51, 47, Graphics.TOP | Graphics.LEFT);
                    }
                    // Any held key jumps the counter to 299. While the key stays down, each paint
                    // sets 299 again, so the prompt appears only after release and then needs a
                    // fresh press.
                    if (anyKeyDown) {
                        introTimer = 299;
                        return;
                    }
                } else {
                    g.setColor(0xffffff);// 白色
                    // Past 300 the counter cycles 301-305 and then 300, so the prompt shows on
                    // 300-302 and blinks.
                    introTimer = introTimer > 304 ? 300 : ++introTimer;
                    g.drawImage(logoImage, 51, 47, Graphics.TOP | Graphics.LEFT);
                    // 显示提示开始游戏
                    if (introTimer % 6 < 3) {
                        g.drawString(buttonLabels[buttonLabels.length - 1], (176 - font.stringWidth(buttonLabels[buttonLabels.length - 1])) >> 1, 174, Graphics.TOP | Graphics.LEFT);
                    }
                    if (anyKeyDown) {
                        anyKeyDown = false;
                        introTimer = 0;
                        // The music choice screen comes next.
                        gameState = 6;
                        repaint();
                        return;
                    }
                }
                return;
            }
            case 1: {// 主菜单
                // After exit is chosen, the background loaded for it stays up for exitTimer
                // paints, then the MIDlet is destroyed.
                if (exitTimer > 0) {
                    exitTimer--;
                    g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
                    if (exitTimer == 0) {
                        // 退出功能
                        midlet.destroyApp(true);
                    }
                    return;
                } else {
                    g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);// 显示主菜单背景
                    // The label strip holds seven rows; menuIndex picks which row is clipped into
                    // view at x 88, with a cursor image on each side.
                    g.drawImage(cursorImage, (88 + menuLetterImage.getWidth()) + 2, 162, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(cursorImage2, (88 - cursorImage.getWidth()) - 2, 162, Graphics.TOP | Graphics.LEFT);
                    // 高亮当前的文字图像
                    drawClipped(menuLetterImage, 88, 159, 0, (menuLetterImage.getHeight() / 7) * menuIndex, menuLetterImage.getWidth(), (menuLetterImage.getHeight() / 7));
                }
                return;
            }
            case 2: {// 帮助界面
                // The help screen serves three pages chosen by menuIndex: 3 the music toggle, 4
                // the help text, 5 the about page.
                switch (menuIndex) {
                    case 3:
                        // 选择音效开关
                        drawFrameBorder();
                        g.setColor(0xffffff);// 白色
                        g.drawString(buttonLabels[1], 3, 200, Graphics.BASELINE | Graphics.LEFT);
                        g.drawString(buttonLabels[0], 172, 200, Graphics.BASELINE | Graphics.RIGHT);
                        g.drawString("音乐：", (176 - 4 * charWidth) >> 1, 82, Graphics.LEFT | Graphics.TOP);
                        if (soundOn) {
                            // bugleImage has two halves: the left one is drawn when music is on,
                            // the right one when it is off.
                            drawClipped(bugleImage, 88 + charWidth, 82, 0, 0, bugleImage.getWidth() >> 1, bugleImage.getHeight());
                        } else {
                            drawClipped(bugleImage, 88 + charWidth, 82, bugleImage.getWidth() >> 1, 0, bugleImage.getWidth() >> 1, bugleImage.getHeight());
                        }
                        break;
                    case 4:
                        // 帮助文字
                        drawFrameBorder();
                        g.setColor(0xffffff);// 白色

                        // Text is clipped above y 183 so scrolled lines stay out of the button
                        // bar; line k sits at (k - helpScroll) * lineHeight.
                        g.setClip(0, 0, 176, 183);// 帮助文字区域
                        g.drawString("游戏帮助：", 1, 0 - (helpScroll * lineHeight), Graphics.LEFT | Graphics.TOP);
                        g.drawString("树叶胖胖为了赢得柳柳", 1, (1 * lineHeight) - (helpScroll * lineHeight), Graphics.LEFT | Graphics.TOP);
                        g.drawString("的芳心，勇敢地踏上了", 1, (2 * lineHeight) - (helpScroll * lineHeight), Graphics.LEFT | Graphics.TOP);
                        g.drawString("冒险的征途，征途险恶", 1, (3 * lineHeight) - (helpScroll * lineHeight), Graphics.LEFT | Graphics.TOP);
                        g.drawString("有蚂蚁毒蛇，胖胖能否", 1, (4 * lineHeight) - (helpScroll * lineHeight), Graphics.LEFT | Graphics.TOP);
                        g.drawString("成功呢，拭目以待……", 1, (5 * lineHeight) - (helpScroll * lineHeight), Graphics.LEFT | Graphics.TOP);
                        g.drawString("游戏中石头块可以推动", 1, (6 * lineHeight) - (helpScroll * lineHeight), Graphics.LEFT | Graphics.TOP);
                        g.drawString("石球可以滚动，可以阻", 1, (7 * lineHeight) - (helpScroll * lineHeight), Graphics.LEFT | Graphics.TOP);
                        g.drawString("止蛇和蚂蚁的攻击，还", 1, (8 * lineHeight) - (helpScroll * lineHeight), Graphics.LEFT | Graphics.TOP);
                        // Line k, from 9 up, is drawn only when helpScroll is greater than k - 9,
                        // so helpScroll 12 shows the last line.
                        if (helpScroll > 0) {
                            g.drawString("可推入水中和压住按钮", 1, (9 * lineHeight) - (helpScroll * lineHeight), Graphics.LEFT | Graphics.TOP);
                        }
                        if (helpScroll > 1) {
                            g.drawString("，钥匙用来开木门，按", 1, (10 * lineHeight) - (helpScroll * lineHeight), Graphics.LEFT | Graphics.TOP);
                        }
                        if (helpScroll > 2) {
                            g.drawString("钮用来打开石门，炸弹", 1, (11 * lineHeight) - (helpScroll * lineHeight), Graphics.LEFT | Graphics.TOP);
                        }
                        if (helpScroll > 3) {
                            g.drawString("可炸掉周围的物体。", 1, (12 * lineHeight) - (helpScroll * lineHeight), Graphics.LEFT | Graphics.TOP);
                        }
                        if (helpScroll > 4) {
                            g.drawString("游戏类型：益智类。", 1, (13 * lineHeight) - (helpScroll * lineHeight), Graphics.LEFT | Graphics.TOP);
                        }
                        if (helpScroll > 5) {
                            g.drawString("游戏资费：4元/终身。", 1, (14 * lineHeight) - (helpScroll * lineHeight), Graphics.LEFT | Graphics.TOP);
                        }
                        if (helpScroll > 6) {
                            g.drawString("通过购买验证码的方式", 1, (15 * lineHeight) - (helpScroll * lineHeight), Graphics.LEFT | Graphics.TOP);
                        }
                        if (helpScroll > 7) {
                            g.drawString("支付，购买验证码，然", 1, (16 * lineHeight) - (helpScroll * lineHeight), Graphics.LEFT | Graphics.TOP);
                        }
                        if (helpScroll > 8) {
                            g.drawString("后验证，便可畅玩了！", 1, (17 * lineHeight) - (helpScroll * lineHeight), Graphics.LEFT | Graphics.TOP);
                        }
                        if (helpScroll > 9) {
                            g.drawString("按键帮助：", 1, (18 * lineHeight) - (helpScroll * lineHeight), Graphics.LEFT | Graphics.TOP);
                        }
                        if (helpScroll > 10) {
                            g.drawString("2,4,6,8对应上左右下", 1, (19 * lineHeight) - (helpScroll * lineHeight), Graphics.LEFT | Graphics.TOP);
                        }
                        if (helpScroll > 11) {
                            g.drawString("5键与中键：确定选择", 1, (20 * lineHeight) - (helpScroll * lineHeight), Graphics.LEFT | Graphics.TOP);
                        }
                        g.setClip(0, 183, 176, 20);

                        // A down arrow shows while more lines remain (helpScroll under 12), and an
                        // up arrow once scrolled.
                        if (helpScroll < 12) {
                            g.drawLine(82, 184, 84, 196);// 下箭头
                            g.drawLine(86, 184, 84, 196);// 下箭头
                            g.drawLine(82, 184, 86, 184);// 下箭头
                        }
                        if (helpScroll > 0) {
                            g.drawLine(89, 196, 93, 196);
                            g.drawLine(89, 196, 91, 184);
                            g.drawLine(91, 184, 93, 196);
                        }
                        g.drawString(buttonLabels[1], 3, 200, Graphics.BASELINE | Graphics.LEFT);
                        g.drawString(buttonLabels[0], 172, 200, Graphics.BASELINE | Graphics.RIGHT);
                        break;
                    case 5:
                        // 关于
                        drawFrameBorder();
                        g.setColor(0xffffff);// 白色
                        g.drawString("开发商：示例工作室", 2, 2, Graphics.TOP | Graphics.LEFT);
                        g.drawString("运营商：示例运营公司", 2, 2 + charWidth, Graphics.TOP | Graphics.LEFT);
                        g.drawString("电脑官网:", 2, 2 + 2 * charWidth, Graphics.TOP | Graphics.LEFT);
                        g.drawString("http://www.game.example", 2, 2 + 3 * charWidth, Graphics.TOP | Graphics.LEFT);
                        g.drawString("手机官网:", 2, 2 + 4 * charWidth, Graphics.TOP | Graphics.LEFT);
                        g.drawString("http://wap.game.example", 2, 2 + 5 * charWidth, Graphics.TOP | Graphics.LEFT);
                        g.drawString("客服电话:000-00000000", 2, 2 + 6 * charWidth, Graphics.TOP | Graphics.LEFT);
                        g.drawString("客服传真:000-00000001", 2, 2 + 7 * charWidth, Graphics.TOP | Graphics.LEFT);
                        g.drawString("客服信箱:", 2, 2 + 8 * charWidth, Graphics.TOP | Graphics.LEFT);
                        g.drawString("service@game.example", 2, 2 + 9 * charWidth, Graphics.TOP | Graphics.LEFT);
                        g.drawString(buttonLabels[1], 3, 200, Graphics.BASELINE | Graphics.LEFT);
                        g.drawString(buttonLabels[0], 172, 200, Graphics.BASELINE | Graphics.RIGHT);
                        break;
                }
                return;
            }
            case 3: {// 游戏中
                drawGame();
                return;
            }
            case 4: {// 游戏暂停菜单
                // Same exit countdown as the main menu; exit from pause frees the level images
                // first.
                if (exitTimer > 0) {
                    exitTimer--;
                    g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
                    if (exitTimer == 0) {
                        // 退出功能
                        midlet.destroyApp(true);
                    }
                } else {
                    drawFrameBorder();
                    g.setColor(0xffffff);// 白色
                    g.drawString(buttonLabels[1], 3, 200, Graphics.BASELINE | Graphics.LEFT);
                    g.drawString(buttonLabels[0], 172, 200, Graphics.BASELINE | Graphics.RIGHT);
                    // systemImage holds seven rows matching menuIndex 0-6. The cursor sits left of
                    // the centred image, at its top plus one row height times menuIndex.
                    g.drawImage(cursorImage, (((176 - systemImage.getWidth()) >> 1) - cursorImage.getWidth()), ((204 - systemImage.getHeight()) >> 1) + (systemImage.getHeight() / 7) * menuIndex, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(systemImage, (176 - systemImage.getWidth()) >> 1, (204 - systemImage.getHeight()) >> 1, Graphics.TOP | Graphics.LEFT);
                    // The music icon uses the 16 px halves of bugleImage (on, then off), placed
                    // right of the image centre.
                    if (soundOn) {
                        drawClipped(bugleImage, (((176 - systemImage.getWidth()) >> 1) + (systemImage.getWidth() >> 1)) + 8, ((204 - systemImage.getHeight()) >> 1) + (systemImage.getHeight() >> 1) + 10, 0, 0, 16, 16);
                    } else {
                        drawClipped(bugleImage, (((176 - systemImage.getWidth()) >> 1) + (systemImage.getWidth() >> 1)) + 8, ((204 - systemImage.getHeight()) >> 1) + (systemImage.getHeight() >> 1) + 10, 16, 0, 16, 16);
                    }
                }
                return;
            }
            case 5: {
                // 死亡菜单
                drawFrameBorder();
                g.setColor(0xffffff);// 白色
                // Death screen: the -21 key returns to the menu and -22 retries the level, as
                // handled in keyPressed.
                g.drawString("死亡", (176 - 2 * charWidth) >> 1, 102, Graphics.TOP | Graphics.LEFT);
                g.drawString("退出", 3, 200, Graphics.BASELINE | Graphics.LEFT);
                g.drawString("继续", 172, 200, Graphics.BASELINE | Graphics.RIGHT);
                return;
            }
            case 6: {// 音效选择（进入游戏前）
                drawFrameBorder();
                g.setColor(0xffffff);// 白色
                // The -22 key turns music on and -21 turns it off; both continue to the main menu.
                g.drawString("是否开启音乐？", (176 - 7 * charWidth) >> 1, 102, Graphics.TOP | Graphics.LEFT);
                g.drawString(buttonLabels[1], 3, 200, Graphics.BASELINE | Graphics.LEFT);
                g.drawString(buttonLabels[0], 172, 200, Graphics.BASELINE | Graphics.RIGHT);
                return;
            }
            case 7: {// 游戏结束画面
                g.drawImage(gameOverImage, 0, 102, Graphics.VCENTER | Graphics.LEFT);
                g.setColor(0xffffff);// 白色
                g.drawString("游戏结束", (176 - 4 * charWidth) >> 1, 5, Graphics.TOP | Graphics.LEFT);
                // Only the -22 key leaves this screen, back to the main menu.
                g.drawString("菜单", 175, 203, Graphics.BASELINE | Graphics.RIGHT);
                return;
            }
            case 8: {// 剧情展示
                // introTimer rises by 2 per paint up to 195. Below 88 the runner crosses; then the
                // background scrolls left under a fixed runner until its right end reaches the
                // screen edge; then the runner moves on.
                if (introTimer < 195) {
                    introTimer += 2;
                    if (introTimer < 88) {
                        g.drawImage(startBackImage, 0, 40, Graphics.TOP | Graphics.LEFT);
                        drawClipped(startRunImage, introTimer, 110, (introTimer % 16 >> 1) * 21, 0, 21, 39);
                    } else if (introTimer < (startBackImage.getWidth() - 88) - 2) {
                        g.drawImage(startBackImage, -(introTimer - 88), 40, Graphics.TOP | Graphics.LEFT);
                        drawClipped(startRunImage, 88, 110, (introTimer % 16 >> 1) * 21, 0, 21, 39);
                    } else {
                        g.drawImage(startBackImage, 176, 40, Graphics.TOP | Graphics.RIGHT);
                        drawClipped(startRunImage, (introTimer + 176) - startBackImage.getWidth() + 2, 110, (introTimer % 16 >> 1) * 21, 0, 21, 39);
                    }
                } else {
                    if (!textShowing) {
                        if (!gameWon) {
                            Dialogue.lineIndex = 0;
                            setText(Dialogue.lines[0]);
                        } else {
                            Dialogue.lineIndex = 11;
                            setText(Dialogue.lines[11]);
                        }
                    }
                }
                if (textShowing) {
                    g.drawImage(dialogBackImage, 0, 10, Graphics.TOP | Graphics.LEFT);
                    drawDialog();
                }
                return;
            }
            case 10: {// 物品说明展示
                drawBox(0, 0, 175, 203);
                g.setColor(0xffffff);// 白色
                // The prompt blinks, shown for 4 of every 8 ticks.
                if (animFrame % 8 < 4) {
                    g.drawString("任意键继续", (176 - 5 * charWidth) >> 1, 179, Graphics.TOP | Graphics.LEFT);
                }
                switch (itemPage) {
                    case 0:
                        // Every page wraps its text at 7 glyphs per line and starts just below the
                        // icon, which is drawn at y 5 and is one stone-height tall.
                        drawText("游戏物品说明，请仔细阅读！", 5 + stoneImage.getHeight(), 7);
                        break;
                    case 1:
                        drawText("石头石球可推动，可推入水中得以通过，可抵挡蛇和蚂蚁的攻击", 5 + stoneImage.getHeight(), 7);
                        g.drawImage(stoneImage, (88 - stoneImage.getHeight()), 5, Graphics.TOP | Graphics.LEFT);
                        drawRoundStone(0, 88, 5);
                        break;
                    case 2:
                        drawText("不同颜色的钥匙开启不同颜色的木门", 5 + stoneImage.getHeight(), 7);
                        drawKey(0, (176 - stoneImage.getHeight()) >> 1, 5);
                        break;
                    case 3:
                        drawText("用石头压住不同颜色的按钮开启不同颜色的石门", 5 + stoneImage.getHeight(), 7);
                        drawButton(0, (176 - stoneImage.getHeight()) >> 1, 5);
                        break;
                    case 4:
                        drawText("可以炸掉树枝石头蛇等物体", 5 + stoneImage.getHeight(), 7);
                        drawBomb(0, (176 - stoneImage.getHeight()) >> 1, 5);
                        break;
                    case 5:
                        drawText("神奇的传送通道，可是实现瞬间的传送", 5 + stoneImage.getHeight(), 7);
                        drawDidao(0, (176 - stoneImage.getHeight()) >> 1, 5);
                        break;
                    case 6:
                        drawText("游戏中按“*”键查看当前物品说明", 5 + stoneImage.getHeight(), 7);
                        break;
                }
                // Each key press shows the next page; after page 6, play begins, with music if it
                // is enabled.
                if (anyKeyDown) {
                    anyKeyDown = false;
                    itemPage++;
                    if (itemPage > 6) {
                        gameState = 3;
                        itemPage = 0;
                        if (soundOn) {
                            playMusic();
                        }
                    }
                }
                return;
            }
        }
    }

    // 主线程语句
    public final void run() {
        // The loop ends when loading is true at the check. resetLevelState sets it, and loadLevel
        // (or the ending in onTileEvent) clears it again in the same call.
        while (!loading) {
            frameTime = System.currentTimeMillis();
            // 主循环逻辑
            if (gameState == 3 && playMode) {
                // A step along one axis may start only when the hero is aligned on the other axis
                // and no step is half done. pressLeft starts moveState 3, a step toward smaller x.
                if ((pressLeft) && playerY % 32 == 0 && !midMove) {
                    moveState = 3;
                    moveHero();
                    updateWalkFrame();
                } else if ((pressRight) && playerY % 32 == 0 && !midMove) {
                    moveState = 4;
                    moveHero();
                    updateWalkFrame();
                } else if ((pressUp) && playerX % 32 == 0 && !midMove) {
                    moveState = 1;
                    moveHero();
                    updateWalkFrame();
                } else if ((pressDown) && playerX % 32 == 0 && !midMove) {
                    moveState = 2;
                    moveHero();
                    updateWalkFrame();
                } else {
                    // No new step can start, so the current one is finished. Mid-cell the step
                    // goes on with midMove set; at a cell edge it goes on only while pushing
                    // through an opened door; otherwise the hero stops in that direction's
                    // standing frame and moveState drops to 0.
                    switch (moveState) {
                        case 1:
                            if (playerY % 32 != 0) {
                                midMove = true;
                                moveHero();
                            } else if (tiles[playerCol][playerRow - 1 < 0 ? 0 : playerRow - 1] < 0 && pushUp) {
                                moveHero();
                            } else {
                                midMove = false;
                                facing = 0;
                                resetPush();
                                moveState = 0;
                            }
                            break;
                        case 2:
                            if (playerY % 32 != 0) {
                                midMove = true;
                                moveHero();
                            } else if (tiles[playerCol][playerRow + 1 == mapRows ? playerRow : playerRow + 1] < 0 && pushDown) {
                                moveHero();
                            } else {
                                midMove = false;
                                facing = 3;
                                resetPush();
                                moveState = 0;
                            }
                            break;
                        case 3:
                            if (playerX % 32 != 0) {
                                midMove = true;
                                moveHero();
                            } else if ((tiles[(playerCol - 1 < 0 ? 0 : playerCol - 1)][playerRow] < 0) && pushLeft) {
                                moveHero();
                            } else {
                                midMove = false;
                                facing = 6;
                                resetPush();
                                moveState = 0;
                            }
                            break;
                        case 4:
                            if (playerX % 32 != 0) {
                                midMove = true;
                                moveHero();
                            } else if ((tiles[(playerCol + 1 == mapCols ? playerCol : playerCol + 1)][playerRow] < 0) && pushRight) {
                                moveHero();
                            } else {
                                midMove = false;
                                facing = 9;
                                resetPush();
                                moveState = 0;
                            }
                            break;
                    }
                    // 只标记玩家当前所在格
                    clearMarks();
                }
            }
            // 更新动画帧
            if (animFrame < 24) {
                animFrame++;
            } else {
                animFrame = 0;
            }
            // repaint only requests a paint; changes that paint makes (death, bomb, item guide)
            // are seen by a later pass.
            repaint();
            frameTime = System.currentTimeMillis() - frameTime;
            // Paces each pass to at least 40 ms: work taking 15 ms sleeps 25 ms, and slower passes
            // run back to back.
            if (frameTime < 40) {
                sleepFrame(40 - (int) frameTime);
            }
        }
    }

    // 线程暂停函数
    private static void sleepFrame(int time) {
        try {
            Thread.sleep(time);
        } catch (Exception e) {
            System.out.println("sleep Thread is Error.");
        }
    }

    private void loadMap(int level) throws IOException {
        // Map file layout: a byte for cols, a byte for rows, then three blocks of cols * rows
        // bytes (ground, second layer, interaction cells), each row-major.
        DataInputStream mapStream = new DataInputStream(getClass().getResourceAsStream("/res/" + level + ".promap"));
        mapCols = mapStream.readByte();
        mapRows = mapStream.readByte();
        tileLayer1 = null;
        tileLayer2 = null;
        tiles = null;
        System.gc();
        tileLayer1 = new byte[mapCols * mapRows];
        tileLayer2 = new byte[mapCols * mapRows];
        tiles = new byte[mapCols][mapRows];

        byte[] cells = new byte[mapCols * mapRows];
        mapStream.read(tileLayer1, 0, tileLayer1.length);// 图层1
        mapStream.read(tileLayer2, 0, tileLayer2.length);// 图层2
        mapStream.read(cells, 0, cells.length);// 交互层
        // 填充二维地图层
        for (int col = 0; col < mapCols; col++) {
            for (int row = 0; row < mapRows; row++) {
                // File order is transposed into [col][row]; with 10 columns, cell (3, 2) is byte 3
                // + 2 * 10 = 23.
                tiles[col][row] = cells[col + row * mapCols];
            }
        }
        mapStream.close();
        // 标记网格重设
        markedCells = null;
        markedCells = new boolean[mapCols][mapRows];
        System.gc();
        repaint();
    }

    private void drawGame() {
        // Same centring and clamp as loadLevelConfig, recomputed every paint so the camera follows
        // playerX/playerY, which is the cursor in browse mode.
        cameraX = playerX - 88;
        cameraX = cameraX < 0 ? 0 : cameraX;
        cameraY = playerY - 102;
        cameraY = cameraY < 0 ? 0 : cameraY;

        if (cameraX > (mapCols << 5) - 176) {
            cameraX = (mapCols << 5) - 176;
        }
        if (cameraY > (mapRows << 5) - 204) {
            cameraY = (mapRows << 5) - 204;
        }

        viewStartCol = cameraX >> 5;
        viewStartRow = cameraY >> 5;
        // Seven columns and eight rows cover the 176 and 204 px views plus up to 31 px of a
        // partial cell when the camera sits partway into one.
        viewEndCol = viewStartCol + 5 + 2;
        viewEndRow = viewStartRow + 6 + 2;
        viewStartCol = viewStartCol < 0 ? 0 : viewStartCol;
        viewStartRow = viewStartRow < 0 ? 0 : viewStartRow;
        viewEndCol = viewEndCol > mapCols ? mapCols : viewEndCol;
        viewEndRow = viewEndRow > mapRows ? mapRows : viewEndRow;
        offsetX = cameraX - (viewStartCol << 5);
        offsetY = cameraY - (viewStartRow << 5);

        // 按当前相机位置移动 Graphics 原点
        screen.translate(-offsetX, -offsetY);

        // 绘制 layer1（地面层）
        int screenCol = 0;
        for (int tileCol = viewStartCol; tileCol < viewEndCol; tileCol++) {
            int screenRow = 0;
            for (int tileRow = viewStartRow; tileRow < viewEndRow; tileRow++) {
                currentTile = tileLayer1[tileCol + tileRow * mapCols];
                if (currentTile != 0) {
                    // tiles are drawn to screen at origin (offset handled by translate)
                    screen.drawImage(tileImages[currentTile - 1], screenCol << 5, screenRow << 5, Graphics.LEFT | Graphics.TOP);
                }
                screenRow++;
            }
            screenCol++;
        }

        // 绘制按钮层、特效层、地图交互对象、角色、毒液和蚂蚁（这些依赖当前的平移）
        drawOverlays();
        drawEffects();
        drawMapCells(viewStartCol, viewStartRow, viewEndCol, viewEndRow);
        drawHero(offsetX, offsetY);
        if (venomActive) {
            drawVenom(venomX, venomY, playerX, playerY);
        }
        // The ant moves and is hit-tested inside paint, so its speed follows the paint rate.
        updateAnts(antLeftX, antY, antRightX);
        // 恢复 Graphics 原点以便绘制 UI（消息、库存等）
        screen.translate(offsetX, offsetY);

        // The banner box is 7 glyphs wide and two lines tall, centred horizontally at y 102, with
        // the level number drawn over it at (84, 105).
        if (messageTimer > 0) {
            messageTimer--;
            screen.setClip((176 - 7 * charWidth) >> 1, 102, 7 * charWidth + 1, (lineHeight << 1) + 1);
            screen.setColor(0);
            screen.fillRect((176 - 7 * charWidth) >> 1, 102, 7 * charWidth + 1, (lineHeight << 1) + 1);
            drawBox((176 - 7 * charWidth) >> 1, 102, (176 + (7 * charWidth)) >> 1, (102 + (2 * lineHeight)));
            screen.setColor(0xffffff);// 白色
            screen.drawString(textBuffer.toString(), (176 - ((6 * charWidth))) >> 1, 113, Graphics.TOP | Graphics.LEFT);
            drawNumber(levelIndex, 84, 105);// 第N关的N
        }
        if (infoTimer > 0) {
            infoTimer--;
            // The box is 7 glyphs wide and length / 6 + 2 lines tall, centred, and the text wraps
            // at 6 glyphs. Example: 10 glyphs give a 3-line box holding lines of 6 and 4.
            screen.setClip((176 - (7 * charWidth)) >> 1, (204 - (((textBuffer.length() / 6) + 2) * lineHeight)) >> 1, 7 * charWidth + 1, ((textBuffer.length() / 6) + 2) * lineHeight);
            screen.setColor(0);
            screen.fillRect((176 - (7 * charWidth)) >> 1, (204 - (((textBuffer.length() / 6) + 2) * lineHeight)) >> 1, 7 * charWidth + 1, ((textBuffer.length() / 6) + 2) * lineHeight);
            drawBox((176 - (7 * charWidth)) >> 1, (204 - (((textBuffer.length() / 6) + 2) * lineHeight)) >> 1, (176 + (7 * charWidth)) >> 1, (204 + (((textBuffer.length() / 6) + 2) * lineHeight)) >> 1);
            screen.setColor(0xffffff);// 白色
            drawText(textBuffer.toString(), ((204 - (((textBuffer.length() / 6) + 2) * lineHeight)) >> 1) + 5, 6);
        }
        drawInventory();
        if (moneyCount > 0) {
            drawMoneyCount();
        }
        screen.setColor(0xffffff);// 白色
        // Bottom bar: the right label opens the pause menu, and the left one names the mode the
        // -21 key switches to.
        screen.setClip(0, 184, 176, 20);
        screen.drawString("菜单", 175, 203, Graphics.RIGHT | Graphics.BOTTOM);
        if (playMode) {
            screen.drawString("浏览", 0, 203, Graphics.BOTTOM | Graphics.LEFT);
        } else {
            screen.drawString("游戏", 0, 203, Graphics.BOTTOM | Graphics.LEFT);
        }
        if (bombCount > 0) {
            screen.drawString("#放雷", (176 - (3 * charWidth)) >> 1, 203, Graphics.BOTTOM | Graphics.LEFT);
            drawBombCount();
        }
        // Drawn last so the level-cleared screen covers the new level for its 30 paints.
        if (fadeTimer > 0) {
            fadeTimer--;
            screen.setClip(0, 0, 176, 204);
            screen.setColor(0);
            screen.fillRect(0, 0, 176, 204);
            drawBox(0, 0, 175, 203);
            screen.setColor(0xffffff);// 白色
            drawText("顺利通过进入下关", 82, 4);
        }
    }

    /**
     * Moves the shot 16 px per paint toward the hero and kills once the offset reaches the
     * distance. Example (up): a snake at row 6 gives blockY 192; with playerY 128 the limit is 192
     * + 16 - 128 = 80, so the shot is drawn 5 times before death.
     */
    private void drawVenom(int blockX, int blockY, int heroX, int heroY) {
        switch (venomDir) {
            case 1:
                if (venomOffset < blockY + 16 - heroY) {
                    venomOffset += 16;
                    drawClipped(badWaterImage, blockX + offsetX - cameraX, blockY - venomOffset + offsetY - cameraY, 0, 0, 15, 15);
                } else {
                    if (soundOn) {
                        stopMusic();
                    }
                    // Death comes from paint; venomActive is cleared so keys work again on the
                    // death screen.
                    gameState = 5;
                    repaint();
                    venomActive = false;
                }
                break;
            case 2:
                // Down: the shot stops 16 px short of the hero's bottom edge, at heroY - blockY -
                // 16.
                if (venomOffset < (heroY - blockY) - 16) {
                    venomOffset += 16;
                    drawClipped(badWaterImage, blockX + offsetX - cameraX, blockY + venomOffset + offsetY - cameraY, 15, 0, 15, 15);
                } else {
                    if (soundOn) {
                        stopMusic();
                    }
                    gameState = 5;
                    repaint();
                    venomActive = false;
                }
                break;
            case 3:
                // Horizontal shots stop at the hero's left edge: blockX 192 and playerX 64 give
                // 128 px, 8 paints.
                if (venomOffset < blockX - heroX) {
                    venomOffset += 16;
                    drawClipped(badWaterImage, (blockX - venomOffset) + offsetX - cameraX, blockY + offsetY - cameraY, 30, 0, 15, 15);
                } else {
                    if (soundOn) {
                        stopMusic();
                    }
                    gameState = 5;
                    repaint();
                    venomActive = false;
                }
                break;
            case 4:
                if (venomOffset < heroX - blockX) {
                    venomOffset += 16;
                    drawClipped(badWaterImage, blockX + venomOffset + offsetX - cameraX, blockY + offsetY - cameraY, 45, 0, 15, 15);
                } else {
                    if (soundOn) {
                        stopMusic();
                    }
                    gameState = 5;
                    repaint();
                    venomActive = false;
                }
                break;
        }
    }

    private void drawMoneyCount() {
        drawMoney(0, 64, 0);
        // The count is drawn right of the coin icon.
        drawNumber(moneyCount, 64 + 8, 9);
    }

    private void drawBombCount() {
        drawBomb(0, 103 - 13, 0);
        drawNumber(bombCount, 64 + 38, 12);
    }

    private void drawInventory() {
        if (gameState == 3) {
            for (int slot = 0; slot < inventory.length; slot++) {
                switch (inventory[slot]) {
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                        // Each key is drawn at a fixed x chosen by colour, (id - 10) times the key
                        // size, not by slot, so held keys keep their places along the top.
                        drawKey(inventory[slot] - 10, (inventory[slot] - 10) * keyImage.getHeight(), 0);
                        break;
                }
            }
        }
    }

    private void drawHero(int x, int y) {
        // Normally the hero is drawn at playerX/playerY; while a ball rolls or in browse mode it
        // stays at saveX/saveY. The clip is one frame square above the bottom edge, and shifting
        // by facing times the frame size selects the frame.
        if (!ballRolling && playMode) {
            screen.setClip(playerX - cameraX + x, playerY - cameraY + y - heroImage.getHeight(), heroImage.getHeight(), heroImage.getHeight());
            screen.drawImage(heroImage, playerX - cameraX - facing * heroImage.getHeight() + x, playerY - cameraY + y, Graphics.BOTTOM | Graphics.LEFT);
        } else {
            screen.setClip(saveX - cameraX + x, saveY - cameraY + y - heroImage.getHeight(), heroImage.getHeight(), heroImage.getHeight());
            screen.drawImage(heroImage, saveX - cameraX - facing * heroImage.getHeight() + x, saveY - cameraY + y, Graphics.BOTTOM | Graphics.LEFT);
            // Browse mode adds a white 32 px frame at the cursor. Unlike the hero, the cursor's
            // top edge is at playerY, so it marks cell (playerX >> 5, playerY >> 5).
            if (!playMode) {
                screen.setColor(0xffffff);// 白色
                screen.setClip(playerX - cameraX + x, playerY - cameraY + y, heroImage.getHeight(), heroImage.getHeight());
                screen.drawRect(playerX - cameraX + x, playerY - cameraY + y, 31, 31);
            }
        }
    }

    // 加载图像辅助函数
    private static Image loadImage(String name) {
        // Failures are printed and yield null.
        Image temp = null;
        try {
            temp = Image.createImage("/res/" + name + ".png");
        } catch (Exception e) {
            System.out.println("load Image Error. names:" + name);
            System.out.println(e);
        }
        return temp;
    }

    // 入口菜单按键选择处理
    private void onSelectMenu() {
        // Menu actions by menuIndex: 0 new game, 1 continue, 2 a midlet screen, 3-5 the help
        // pages, 6 exit.
        switch (menuIndex) {
            case 0:// 新游戏
                continueChosen = false;
                startGame();
                gameState = 8;
                return;
            case 1:// 继续游戏
                // menuIndex is reset so the pause menu later opens on its first entry.
                continueChosen = true;
                menuIndex = 0;
                startGame();
                return;
            case 2:
                midlet.showMenu();
                return;
            case 3:// 音乐设置
                gameState = 2;
                repaint();
                return;
            case 5:// 关于
            case 4:// 帮助
                gameState = 2;
                repaint();
                return;
            case 6:// 退出
                // Exit: the menu background is swapped for the "next" image, and paint counts down
                // 60 paints before destroyApp.
                exitTimer = 60;
                menuBackground = null;
                System.gc();
                menuBackground = loadImage("next");
                return;
        }
    }

    // 取消键在菜单中的处理
    private void onBackMenu() {
        // Handles -22, -21 and select on the help pages. On the music page, select or -22 toggles
        // music and -21 returns to the menu; the help and about pages return on any of those keys.
        switch (menuIndex) {
            case 3:// 音乐设置
                if (pressSelect || pressSoft1) {
                    soundOn = !soundOn;
                } else if (pressSoft2) {
                    menuIndex = 0;
                    gameState = 1;
                    repaint();
                }
                break;
            case 4:
                helpScroll = 0;
                menuIndex = 0;
                // Help opened from the pause menu returns there.
                if (helpFromMenu) {
                    gameState = 4;
                    helpFromMenu = false;
                    repaint();
                } else {
                    gameState = 1;
                    repaint();
                }
                return;
            case 5:
                menuIndex = 0;
                gameState = 1;
                repaint();
                break;
        }
    }

    // 菜单选择按键及菜单跳转
    private void onPauseMenu() {
        // Pause actions by menuIndex: 0 resume, 1 restart, 2 save, 3 help, 4 music toggle, 5 main
        // menu, 6 exit.
        switch (menuIndex) {
            case 0:// 继续游戏
                if (soundOn) {
                    playMusic();
                }
                gameState = 3;
                repaint();
                return;
            case 1:// 重新开始
                // gameState is still 4 here, so loadLevel skips the level 1 item guide on a
                // restart.
                loadLevel(levelIndex);
                menuIndex = 0;
                return;
            case 2:// 保存游戏
                if (soundOn) {
                    playMusic();
                }
                menuIndex = 0;
                // Saving records levelIndex with state 3; continuing later resumes the level from
                // its start.
                saveGame();// 保存游戏
                gameState = 3;
                repaint();
                return;
            case 3:
                helpFromMenu = true;
                helpScroll = 0;
                // menuIndex 4 selects the help page, and helpFromMenu sends Back to the pause
                // menu.
                menuIndex = 4;
                gameState = 2;
                repaint();
                break;
            case 4:
                soundOn = !soundOn;
                break;
            case 5:
                unloadLevelImages();
                menuIndex = 0;
                startMenu();
                repaint();
                break;
            case 6:
                // Exit from pause frees the level images before the 60-paint exit countdown.
                unloadLevelImages();
                exitTimer = 60;
                menuBackground = loadImage("next");
                break;
        }
    }

    // 绘制框架的边框
    private static void drawFrameBorder() {
        // An outer frame plus two small boxes at the bottom corners, each 2 glyphs + 6 px wide,
        // behind the two button labels.
        screen.setClip(0, 0, 176, 204);
        drawBox(0, 0, 175, 203);// 画整个窗口边界外圈
        drawBox(0, (204 - lineHeight) - 6, (2 * charWidth + 6), 203);
        drawBox((176 - ((2 * charWidth + 6) + 1)), (204 - lineHeight) - 7, 175, 203);
    }

    // 设置裁剪区域的辅助函数
    private static void drawClipped(Image image, int x, int y, int srcX, int srcY, int width, int height) {
        // Draws one frame of a strip: the clip is the destination rectangle, and the image is
        // shifted by the frame's source offset. Example: drawBomb(1, x, y) shows image columns
        // 32-63 at x. The clip is left set, so later drawing must set its own.
        screen.setClip(x, y, width, height);
        screen.drawImage(image, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
    }

    // 按键按下
    public final void keyPressed(int key) {
        // While dialog text types, a ball rolls or venom flies, every key is ignored and no flag
        // changes.
        if (textLocked || ballRolling || venomActive) {
            return;
        } else {
            anyKeyDown = true;
        }
        // 右功能键
        if (key == -22) {
            // pressSoft1 stays set until release; the music page reads it.
            pressSoft1 = true;
            switch (gameState) {
                case 1:// 菜单
                    onSelectMenu();
                    break;
                case 2:// 帮助
                    onBackMenu();
                    break;
                case 3:// 游戏中
                    if (soundOn) {
                        stopMusic();
                    }
                    gameState = 4;
                    repaint();
                    break;
                case 4:// 暂停中
                    onPauseMenu();
                    break;
                case 5:// 死亡
                    // Retry from death: loadLevel sees gameState 5 and skips the item guide.
                    loadLevel(levelIndex);
                    if (soundOn) {
                        playMusic();
                    }
                    break;
                case 6:
                    soundOn = true;
                    startMenu();
                    break;
                case 7:// 结束画面
                    startMenu();// 结束画面并重置
                    Dialogue.lineIndex = 0;
                    repaint();
                    break;
            }
        }
        // 左功能键
        if (key == -21) {
            pressSoft2 = true;
            switch (gameState) {
                case 2:// 帮助
                    onBackMenu();
                    break;
                case 3: {// 游戏中
                    // The first -21 press enters browse mode with the cursor on the hero; the
                    // second snaps back to the saved hero spot.
                    if (playMode) {
                        saveX = playerX;
                        saveY = playerY;
                        playMode = false;
                        repaint();
                        return;
                    }
                    playerX = saveX;
                    playerY = saveY;
                    playMode = true;
                    repaint();
                    break;
                }
                case 4:
                    // Ignored once the exit countdown has started.
                    if (exitTimer == 0) {
                        menuIndex = 0;
                        gameState = 3;
                        if (soundOn) {
                            playMusic();
                        }
                        repaint();
                    }
                    break;
                case 5:// 死亡
                    unloadLevelImages();
                    startMenu();// 返回菜单
                    break;
                case 6:// 音乐选择
                    soundOn = false;
                    startMenu();// 返回菜单
                    break;
            }
        }
        // #键
        if (key == Canvas.KEY_POUND) {
            switch (gameState) {
                case 3:
                    // 放置炸弹
                    placeBomb();
                    break;
            }
        }// *键：查看物品说明
        else if (key == Canvas.KEY_STAR) {
            // Star closes an open info box instead of showing a new one.
            if (infoTimer > 0) {
                infoTimer = 0;
                return;
            }
            switch (gameState) {
                case 3:
                    describeTile();
                    break;
            }
        }
        // Direction and fire keys go through getGameAction, so device key layouts map onto UP,
        // LEFT, RIGHT, DOWN and FIRE.
        switch (getGameAction(key)) {
            case Canvas.UP: {// 上
                // run() turns pressUp into moveState 1, a step toward smaller y; pressLeft,
                // pressRight and pressDown start moveState 3, 4 and 2. keyReleased clears them.
                pressUp = true;
                switch (gameState) {
                    case 2:
                        // Scrolling stops at 0 here and at 12 in the DOWN case.
                        helpScroll = helpScroll == 0 ? 0 : --helpScroll;
                        return;
                    case 3:
                        // In browse mode the cursor moves a whole cell and stops at the top edge.
                        if (!playMode) {
                            if (playerY > 0) {
                                playerY -= 32;
                            }
                        }
                        return;
                    case 4:
                        // The pause menu wraps: up from 0 goes to 6.
                        menuIndex = menuIndex < 1 ? 6 : --menuIndex;
                        return;
                }
                break;
            }
            case Canvas.LEFT: {// 左
                pressLeft = true;
                switch (gameState) {
                    case 1:
                        // The main menu moves with left and right, wrapping around; the pause menu
                        // uses up and down.
                        menuIndex = menuIndex < 1 ? 6 : --menuIndex;
                        return;
                    case 3:
                        if (!playMode) {
                            if (playerX > 0) {
                                playerX -= 32;
                            }
                        }
                        return;
                }
                break;
            }
            case Canvas.RIGHT: {// 右
                pressRight = true;
                switch (gameState) {
                    case 1:
                        menuIndex = menuIndex > 5 ? 0 : ++menuIndex;
                        return;
                    case 3:
                        if (!playMode) {
                            // The right limit is the last column's left edge, (mapCols - 1) * 32.
                            if (playerX < (mapCols - 1) << 5) {
                                playerX += 32;
                            }
                        }
                        return;
                }
                break;
            }
            case Canvas.DOWN: {// 下
                pressDown = true;
                switch (gameState) {
                    case 2:
                        helpScroll = helpScroll == 12 ? 12 : ++helpScroll;
                        return;
                    case 3:
                        if (!playMode) {
                            if (playerY < (mapRows - 1) << 5) {
                                playerY += 32;
                            }
                        }
                        return;
                    case 4:
                        menuIndex = menuIndex > 5 ? 0 : ++menuIndex;
                        return;
                }
                break;
            }
            case Canvas.FIRE: {// 选择
                pressSelect = true;
                switch (gameState) {
                    case 1:// 菜单
                        onSelectMenu();
                        break;
                    case 2:// 帮助
                        onBackMenu();
                        break;
                    case 4:// 暂停中
                        onPauseMenu();
                        break;
                }
                break;
            }
        }
    }

    // 按键释放
    public final void keyReleased(int key) {
        // Ignored in the same cases as keyPressed, so a release during a roll or while text types
        // is not seen.
        if (textLocked || ballRolling || venomActive) {
            return;
        }
        // anyKeyDown drops on any release, so it is true only between a press and its release.
        anyKeyDown = false;
        // 右功能键
        if (key == -22) {
            pressSoft1 = false;
            return;
        }
        // 左功能键
        if (key == -21) {
            pressSoft2 = false;
            return;
        }
        switch (getGameAction(key)) {
            case Canvas.UP:// 上
                pressUp = false;
                return;
            case Canvas.LEFT:// 左
                pressLeft = false;
                return;
            case Canvas.RIGHT:// 右
                pressRight = false;
                return;
            case Canvas.DOWN:// 下
                pressDown = false;
                return;
            case Canvas.FIRE:// 选择
                pressSelect = false;
                return;
        }
    }

    // 更新英雄行走动画帧
    private static void updateWalkFrame() {
        // facing advances on every second call and is then pulled into the range of the current
        // direction. Example moving down: 5 advances to 6, which is above 5, so it wraps to 3.
        moveCounter++;
        // While a ball rolls the frame stays put.
        if (moveCounter > 1 && !ballRolling) {
            facing++;
            moveCounter = 0;
        }
        switch (moveState) {
            case 1:// 上
                // Up is the first range, so only the upper bound needs a check.
                if (pressUp && facing > 2) {
                    facing = 0;
                }
                return;
            case 2:// 下
                if (pressDown) {
                    if (facing > 5) {
                        facing = 3;
                    }
                    if (facing < 3) {
                        facing = 3;
                        return;
                    }
                }
                return;
            case 3:// 左
                if (pressLeft) {
                    if (facing > 8) {
                        facing = 6;
                    }
                    if (facing < 6) {
                        facing = 6;
                        return;
                    }
                }
                return;
            case 4:// 右
                if (pressRight) {
                    if (facing > 11) {
                        facing = 9;
                    }
                    if (facing < 9) {
                        facing = 9;
                    }
                }
        }
    }

    // 隐藏地图中的某个瓦片
    private static void hideTile(int tileId) {
        // Opens doors by negating every cell that holds this id, which makes them walkable. It is
        // called with the button id + 4 (stone doors 22-25) and + 16 (doors 34-37).
        for (int col = 0; col < mapCols; col++) {
            for (int row = 0; row < mapRows; row++) {
                if (tiles[col][row] == tileId) {
                    tiles[col][row] = (byte) -tileId;
                }
            }
        }
    }

    // 恢复地图中的某个瓦片
    private static void revealTile(int tileId) {
        // Undoes hideTile: every -id becomes id again, closing those doors.
        for (int col = 0; col < mapCols; col++) {
            for (int row = 0; row < mapRows; row++) {
                if (tiles[col][row] == -tileId) {
                    tiles[col][row] = (byte) tileId;
                }
            }
        }
    }

    // 拾取炸弹道具
    private static void pickupBomb() {
        // The hero does not move on this call; the cell is 0 on the next call, so that call steps
        // in.
        bombCount++;
        tiles[playerCol][playerRow] = 0;// 删除地图中的物体
    }

    private static void teleport() {
        for (int col = 0; col < mapCols; col++) {
            for (int row = 0; row < mapRows; row++) {
                // Finds the other passage with the same id and puts the hero in it, bottom edge at
                // (row + 1) * 32; with several matches, the last one in column-then-row order
                // wins.
                if (tiles[col][row] == tiles[playerCol][playerRow]) {
                    if (col != playerCol || row != playerRow) {
                        playerX = col << 5;
                        playerY = (row + 1) << 5;
                    }
                }
            }
        }
    }

    private static void pickupItem() {
        // Takes the key into the first free slot; with all four slots full, the key stays on the
        // map and the hero does not step.
        for (int slot = 0; slot < inventory.length; slot++) {
            if (inventory[slot] == 0) {
                inventory[slot] = tiles[playerCol][playerRow];
                tiles[playerCol][playerRow] = 0;
                return;
            }
        }
    }

    private static void useKey() {
        for (int slot = 0; slot < inventory.length; slot++) {
            // 持有同色钥匙时打开木门
            if (inventory[slot] == tiles[playerCol][playerRow] - 4 || inventory[slot] == tiles[playerCol][playerRow] - 20) {
                tiles[playerCol][playerRow] = (byte) -tiles[playerCol][playerRow];
                return;
            }
        }
    }

    // 爆炸范围
    private void explodeArea(int startCol, int startRow) {
        // Clears ids 2, 3, 4, 9 and 26-29 in the 3x3 block at (startCol, startRow); keys, doors,
        // coins and buttons remain. This runs on each of the 16 blast paints, and if the hero's
        // cell is in the block the hero dies and the scan stops.
        for (int dc = 0; dc < 3; dc++) {
            for (int dr = 0; dr < 3; dr++) {
                if (tiles[startCol + dc][startRow + dr] == 2 || tiles[startCol + dc][startRow + dr] == 3
                        || tiles[startCol + dc][startRow + dr] == 4 || tiles[startCol + dc][startRow + dr] == 9
                        || tiles[startCol + dc][startRow + dr] == 26 || tiles[startCol + dc][startRow + dr] == 27
                        || tiles[startCol + dc][startRow + dr] == 28 || tiles[startCol + dc][startRow + dr] == 29) {
                    tiles[startCol + dc][startRow + dr] = 0;
                }
                if (startCol + dc == playerCol && dr + startRow == playerRow) {
                    if (soundOn) {
                        stopMusic();
                    }
                    gameState = 5;
                    return;
                }
            }
        }
    }

    // 在英雄面前放置炸弹
    private static void placeBomb() {
        if (bombCount > 0 && !bombPlaced) {
            // Only the standing frames 0, 3, 6 and 9 can place a bomb, and only into an empty cell
            // in front; mid-walk frames do nothing. The fuse then starts at 80 paints.
            switch (facing) {
                case 0:
                    if (tiles[playerCol][playerRow - 1] == 0) {
                        tiles[playerCol][playerRow - 1] = 7;
                        bombCount--;
                        bombPlaced = true;
                        bombFuse = 80;
                    }
                    break;
                case 3:
                    if (tiles[playerCol][playerRow + 1] == 0) {
                        tiles[playerCol][playerRow + 1] = 7;
                        bombCount--;
                        bombPlaced = true;
                        bombFuse = 80;
                    }
                    break;
                case 6:
                    if (tiles[playerCol - 1][playerRow] == 0) {
                        tiles[playerCol - 1][playerRow] = 7;
                        bombCount--;
                        bombPlaced = true;
                        bombFuse = 80;
                    }
                    break;
                case 9:
                    if (tiles[playerCol + 1][playerRow] == 0) {
                        tiles[playerCol + 1][playerRow] = 7;
                        bombCount--;
                        bombPlaced = true;
                        bombFuse = 80;
                    }
                    break;
            }
        }
    }

    private static void pickupMoney() {
        moneyCount++;
        tiles[playerCol][playerRow] = 0;
    }

    /**
     * Advances the current step by 4 px, so 8 calls cross one 32 px cell, and resolves what is in
     * the target cell. playerCol/playerRow are set to the cell being entered. Negative tile ids
     * are opened doors and count as floor. After the step the four snake scans run. If all report
     * cover, the position is saved and the exit check runs. Otherwise venom is launched and
     * venomActive locks input.
     */
    private void moveHero() {
        switch (moveState) {
            case 1:
                // Up: the target is the cell above. From playerY 416 (hero in row 12) it is (416 -
                // 33) >> 5 = 11, and the extra pixel keeps row 11 through the step until playerY
                // reaches 384.
                playerCol = playerX >> 5;
                playerRow = ((playerY - 33) >> 5);
                // Opened doors (negative ids) are walked through; the door cases below add no
                // further move.
                if (getTile(playerCol, playerRow, 3) < 0) {
                    playerY -= 4;
                }
                switch (getTile(playerCol, playerRow, 3)) {
                    // Floor and buttons: step 4 px.
                    case 0:
                    case 18:
                    case 19:
                    case 20:
                    case 21:
                        playerY -= 4;
                        break;
                    case -0x25:
                    case -0x24:
                    case -0x23:
                    case -0x22:
                    case -0x21:
                    case -0x20:
                    case -0x1f:
                    case -0x1e:
                    case -0x19:
                    case -0x18:
                    case -0x17:
                    case -0x16:
                    case -0x11:
                    case -0x10:
                    case -0xf:
                    case -0xe:
                        pushing = true;
                        // Once the hero is fully inside the door cell while pushing up, the
                        // carried stone lands beyond it (or sinks, if that cell is water) and the
                        // cell just left is cleared.
                        if (playerY % 32 == 0 && pushUp) {
                            if (ballRolling) {
                                if (tiles[playerCol][playerRow - 1] == 6) {
                                    resetKeys();
                                    resetPush();
                                    tiles[playerCol][playerRow - 1] = 0;
                                    effectMap[playerCol][playerRow - 1] = 8;
                                    ballRolling = false;
                                    playerX = saveX;
                                    playerY = saveY;
                                    return;
                                }
                                tiles[playerCol][playerRow - 1] = 4;
                            } else {
                                if (tiles[playerCol][playerRow - 1] == 6) {
                                    resetPush();
                                    tiles[playerCol][playerRow - 1] = 0;
                                    effectMap[playerCol][playerRow - 1] = 7;
                                    return;
                                }
                                tiles[playerCol][playerRow - 1] = 3;
                            }
                            tiles[playerCol][playerRow + 1] = 0;
                        }
                        break;
                    case 3:
                        resetPush();
                        pushUp = true;
                        // Empty beyond: the hero and the stone advance together, and tiles change
                        // only when the hero aligns. Example: a hero at playerY 384 below a stone
                        // in row 10; after 8 steps playerY is 352, row 9 becomes 3 and row 10
                        // becomes 0.
                        if (getTile(playerCol, playerRow - 1, 3) == 0) {
                            playerY -= 4;
                            if (playerY % 32 == 0) {
                                tiles[playerCol][playerRow - 1] = 3;
                                tiles[playerCol][playerRow] = 0;
                                // The stone was covering a button: its id is restored in
                                // overlayMap and tiles, and the doors it opened close again.
                                if (overlayMap[playerCol][playerRow] < 0) {
                                    overlayMap[playerCol][playerRow] = (byte) -overlayMap[playerCol][playerRow];
                                    revealTile(overlayMap[playerCol][playerRow] + 4);
                                    revealTile(overlayMap[playerCol][playerRow] + 16);
                                    tiles[playerCol][playerRow] = overlayMap[playerCol][playerRow];
                                }
                            }
                        } else if (getTile(playerCol, playerRow - 1, 3) < 0) {
                            // Beyond is an opened door. The stone tile is cleared at once and
                            // pressUp is forced on, so the push continues with no key held. The
                            // door case above then drops the stone on the far side.
                            playerY -= 4;
                            pressUp = true;
                            pushing = true;
                            tiles[playerCol][playerRow] = 0;
                        } else if (getTile(playerCol, playerRow - 1, 3) == 6) {
                            // The stone sinks. Both cells become floor, effectMap keeps the sunken
                            // stone (7), and clearing pushUp ends the push.
                            playerY -= 4;
                            if (playerY % 32 == 0) {
                                tiles[playerCol][playerRow] = 0;
                                tiles[playerCol][playerRow - 1] = 0;
                                effectMap[playerCol][playerRow - 1] = 7;
                                pushUp = false;
                            }
                        } else if (getTile(playerCol, playerRow - 1, 3) > 17 && getTile(playerCol, playerRow - 1, 3) < 22) {
                            playerY -= 4;
                            if (playerY % 32 == 0) {
                                overlayMap[playerCol][playerRow - 1] = (byte) -getTile(playerCol, playerRow - 1, 3);
                                if (hasNoOverlay(getTile(playerCol, playerRow - 1, 3))) {
                                    hideTile(getTile(playerCol, playerRow - 1, 3) + 4);
                                    hideTile(getTile(playerCol, playerRow - 1, 3) + 16);
                                }
                                tiles[playerCol][playerRow - 1] = 3;
                                tiles[playerCol][playerRow] = 0;
                            }
                        }
                        break;
                    case 4:
                        resetPush();
                        pushUp = true;
                        if (getTile(playerCol, playerRow - 1, 3) == 0) {
                            // A round stone rolls. ballRolling makes keyPressed drop all keys, and
                            // pressUp is forced on so run() keeps stepping. drawHero keeps the
                            // hero at saveX/saveY while playerX/playerY travel behind the ball.
                            pressUp = true;
                            ballRolling = true;
                            playerY -= 4;
                            if (playerY % 32 == 0) {
                                tiles[playerCol][playerRow - 1] = 4;
                                tiles[playerCol][playerRow] = 0;
                                if (overlayMap[playerCol][playerRow] < 0) {
                                    overlayMap[playerCol][playerRow] = (byte) -overlayMap[playerCol][playerRow];
                                    revealTile(overlayMap[playerCol][playerRow] + 4);
                                    revealTile(overlayMap[playerCol][playerRow] + 16);
                                    tiles[playerCol][playerRow] = overlayMap[playerCol][playerRow];
                                }
                            }
                        } else if (getTile(playerCol, playerRow - 1, 3) < 0) {
                            pressUp = true;
                            ballRolling = true;
                            playerY -= 4;
                            pushing = true;
                            tiles[playerCol][playerRow] = 0;
                        } else if (getTile(playerCol, playerRow - 1, 3) == 6) {
                            pressUp = true;
                            ballRolling = true;
                            playerY -= 4;
                            if (playerY % 32 == 0) {
                                tiles[playerCol][playerRow] = 0;
                                tiles[playerCol][playerRow - 1] = 0;
                                effectMap[playerCol][playerRow - 1] = 8;
                                pressUp = false;
                                ballRolling = false;
                                resetPush();
                                playerY = saveY;
                                playerX = saveX;
                            }
                        } else if (getTile(playerCol, playerRow - 1, 3) > 17 && getTile(playerCol, playerRow - 1, 3) < 22) {
                            pressUp = true;
                            ballRolling = true;
                            playerY -= 4;
                            if (playerY % 32 == 0) {
                                overlayMap[playerCol][playerRow - 1] = (byte) -getTile(playerCol, playerRow - 1, 3);
                                // 判断是否都按下，若是则移除对应石门
                                if (hasNoOverlay(getTile(playerCol, playerRow - 1, 3))) {
                                    hideTile(getTile(playerCol, playerRow - 1, 3) + 4);
                                    hideTile(getTile(playerCol, playerRow - 1, 3) + 16);
                                }
                                tiles[playerCol][playerRow - 1] = 4;
                                tiles[playerCol][playerRow] = 0;
                            }
                        } else {
                            pressUp = false;
                            ballRolling = false;
                            resetPush();
                            playerY = saveY;
                            playerX = saveX;
                            return;
                        }
                        break;
                    case 5:
                        // Items: the hero stays put on this call and enters the now empty cell on
                        // the next.
                        pickupMoney();
                        break;
                    case 9:
                        pickupBomb();
                        break;
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                        pickupItem();
                        break;
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 30:
                    case 31:
                    case 32:
                    case 33:
                        // 开锁
                        useKey();
                        break;
                    case 40:
                    case 41:
                    case 42:
                    case 43:
                        // 传送门
                        teleport();
                        break;
                }
                break;
            case 2:
                // Down: the target row is playerY >> 5, the row under the hero; playerY 384 (hero
                // in row 11) targets row 12 until the step ends at 416.
                playerCol = playerX >> 5;
                playerRow = playerY >> 5;
                if (getTile(playerCol, playerRow, 3) < 0) {
                    playerY += 4;
                }
                switch (getTile(playerCol, playerRow, 3)) {
                    case 0:
                    case 18:
                    case 19:
                    case 20:
                    case 21:
                        playerY += 4;
                        break;
                    case -0x25:
                    case -0x24:
                    case -0x23:
                    case -0x22:
                    case -0x21:
                    case -0x20:
                    case -0x1f:
                    case -0x1e:
                    case -0x19:
                    case -0x18:
                    case -0x17:
                    case -0x16:
                    case -0x11:
                    case -0x10:
                    case -0xf:
                    case -0xe:
                        pushing = true;
                        // As in the upward door case, mirrored downward.
                        if (playerY % 32 == 0 && pushDown) {
                            if (ballRolling) {
                                if (tiles[playerCol][playerRow + 1] == 6) {
                                    resetKeys();
                                    resetPush();
                                    tiles[playerCol][playerRow + 1] = 0;
                                    effectMap[playerCol][playerRow + 1] = 8;
                                    ballRolling = false;
                                    playerX = saveX;
                                    playerY = saveY;
                                    return;
                                }
                                tiles[playerCol][playerRow + 1] = 4;
                            } else {
                                if (tiles[playerCol][playerRow + 1] == 6) {
                                    resetPush();
                                    tiles[playerCol][playerRow + 1] = 0;
                                    effectMap[playerCol][playerRow + 1] = 7;
                                    return;
                                }
                                tiles[playerCol][playerRow + 1] = 3;
                            }
                            tiles[playerCol][playerRow - 1] = 0;
                        }
                        break;
                    // Stone pushes mirror the upward case, with row + 1 as the far cell.
                    case 3:
                        resetPush();
                        pushDown = true;
                        if (getTile(playerCol, playerRow + 1, 3) == 0) {
                            playerY += 4;
                            if (playerY % 32 == 0) {
                                tiles[playerCol][playerRow + 1] = 3;
                                tiles[playerCol][playerRow] = 0;
                                if (overlayMap[playerCol][playerRow] < 0) {
                                    overlayMap[playerCol][playerRow] = (byte) -overlayMap[playerCol][playerRow];
                                    revealTile(overlayMap[playerCol][playerRow] + 4);
                                    revealTile(overlayMap[playerCol][playerRow] + 16);
                                    tiles[playerCol][playerRow] = overlayMap[playerCol][playerRow];
                                }
                            }
                        } else if (getTile(playerCol, playerRow + 1, 3) < 0) {
                            playerY += 4;
                            pressDown = true;
                            pushDown = true;
                            pushing = true;
                            tiles[playerCol][playerRow] = 0;
                        } else if (getTile(playerCol, playerRow + 1, 3) == 6) {
                            playerY += 4;
                            if (playerY % 32 == 0) {
                                tiles[playerCol][playerRow] = 0;
                                tiles[playerCol][playerRow + 1] = 0;
                                effectMap[playerCol][playerRow + 1] = 7;
                                pushDown = false;
                            }
                        } else if (getTile(playerCol, playerRow + 1, 3) > 17 && getTile(playerCol, playerRow + 1, 3) < 22) {
                            playerY += 4;
                            if (playerY % 32 == 0) {
                                overlayMap[playerCol][playerRow + 1] = (byte) -getTile(playerCol, playerRow + 1, 3);
                                // 判断是否都按下，若是则移除对应石门
                                if (hasNoOverlay(getTile(playerCol, playerRow + 1, 3))) {
                                    hideTile(getTile(playerCol, playerRow + 1, 3) + 4);
                                    hideTile(getTile(playerCol, playerRow + 1, 3) + 16);
                                }
                                tiles[playerCol][playerRow + 1] = 3;
                                tiles[playerCol][playerRow] = 0;
                            }
                        }
                        break;
                    case 4:
                        resetPush();
                        pushDown = true;
                        if (getTile(playerCol, playerRow + 1, 3) == 0) {
                            pressDown = true;
                            ballRolling = true;
                            playerY += 4;
                            if (playerY % 32 == 0) {
                                tiles[playerCol][playerRow + 1] = 4;
                                tiles[playerCol][playerRow] = 0;
                                if (overlayMap[playerCol][playerRow] < 0) {
                                    overlayMap[playerCol][playerRow] = (byte) -overlayMap[playerCol][playerRow];
                                    revealTile(overlayMap[playerCol][playerRow] + 4);
                                    revealTile(overlayMap[playerCol][playerRow] + 16);
                                    tiles[playerCol][playerRow] = overlayMap[playerCol][playerRow];
                                }
                            }
                        } else if (getTile(playerCol, playerRow + 1, 3) < 0) {
                            pressDown = true;
                            ballRolling = true;
                            playerY += 4;
                            pushing = true;
                            tiles[playerCol][playerRow] = 0;
                        } else if (getTile(playerCol, playerRow + 1, 3) == 6) {
                            pressDown = true;
                            ballRolling = true;
                            playerY += 4;
                            if (playerY % 32 == 0) {
                                tiles[playerCol][playerRow] = 0;
                                tiles[playerCol][playerRow + 1] = 0;
                                effectMap[playerCol][playerRow + 1] = 8;
                                pressDown = false;
                                ballRolling = false;
                                resetPush();
                                playerY = saveY;
                                playerX = saveX;
                            }
                        } else if (getTile(playerCol, playerRow + 1, 3) > 17 && getTile(playerCol, playerRow + 1, 3) < 22) {
                            pressDown = true;
                            ballRolling = true;
                            playerY += 4;
                            if (playerY % 32 == 0) {
                                overlayMap[playerCol][playerRow + 1] = (byte) -getTile(playerCol, playerRow + 1, 3);
                                // 判断是否都按下，若是则移除对应石门
                                if (hasNoOverlay(getTile(playerCol, playerRow + 1, 3))) {
                                    hideTile(getTile(playerCol, playerRow + 1, 3) + 4);
                                    hideTile(getTile(playerCol, playerRow + 1, 3) + 16);
                                }
                                tiles[playerCol][playerRow + 1] = 4;
                                tiles[playerCol][playerRow] = 0;
                            }
                        } else {
                            pressDown = false;
                            ballRolling = false;
                            resetPush();
                            playerY = saveY;
                            playerX = saveX;
                        }
                        break;
                    case 5:
                        pickupMoney();
                        break;
                    case 9:
                        pickupBomb();
                        break;
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                        pickupItem();
                        break;
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 30:
                    case 31:
                    case 32:
                    case 33:
                        // 开锁
                        useKey();
                        break;
                    case 40:
                    case 41:
                    case 42:
                    case 43:
                        // 传送门
                        teleport();
                        break;
                }
                break;
            case 3:
                // Left: the probe is one pixel left of the hero's edge, so playerX 64 targets (63
                // >> 5) = 1 until the step ends at 32. The row is the hero's own, (playerY - 32)
                // >> 5.
                playerCol = (playerX - 1) >> 5;
                playerRow = (playerY - 32) >> 5;
                if (getTile(playerCol, playerRow, 3) < 0) {
                    playerX -= 4;
                }
                switch (getTile(playerCol, playerRow, 3)) {
                    case 0:
                    case 18:
                    case 19:
                    case 20:
                    case 21:
                        playerX -= 4;
                        break;
                    case -0x25:
                    case -0x24:
                    case -0x23:
                    case -0x22:
                    case -0x21:
                    case -0x20:
                    case -0x1f:
                    case -0x1e:
                    case -0x19:
                    case -0x18:
                    case -0x17:
                    case -0x16:
                    case -0x11:
                    case -0x10:
                    case -0xf:
                    case -0xe:
                        pushing = true;
                        if (playerX % 32 == 0 && pushLeft) {
                            if (ballRolling) {
                                if (tiles[playerCol - 1][playerRow] == 6) {
                                    resetKeys();
                                    resetPush();
                                    tiles[playerCol - 1][playerRow] = 0;
                                    effectMap[playerCol - 1][playerRow] = 8;
                                    ballRolling = false;
                                    playerX = saveX;
                                    playerY = saveY;
                                    return;
                                }
                                tiles[playerCol - 1][playerRow] = 4;
                            } else {
                                if (tiles[playerCol - 1][playerRow] == 6) {
                                    resetPush();
                                    tiles[playerCol - 1][playerRow] = 0;
                                    effectMap[playerCol - 1][playerRow] = 7;
                                    return;
                                }
                                tiles[playerCol - 1][playerRow] = 3;
                            }
                            tiles[playerCol + 1][playerRow] = 0;
                        }
                        break;
                    case 3:
                        resetPush();
                        pushLeft = true;
                        if (getTile(playerCol - 1, playerRow, 3) == 0) {
                            playerX -= 4;
                            if (playerX % 32 == 0) {
                                tiles[playerCol - 1][playerRow] = 3;
                                tiles[playerCol][playerRow] = 0;
                                if (overlayMap[playerCol][playerRow] < 0) {
                                    overlayMap[playerCol][playerRow] = (byte) -overlayMap[playerCol][playerRow];
                                    revealTile(overlayMap[playerCol][playerRow] + 4);
                                    revealTile(overlayMap[playerCol][playerRow] + 16);
                                    tiles[playerCol][playerRow] = overlayMap[playerCol][playerRow];
                                }
                            }
                        } else if (getTile(playerCol - 1, playerRow, 3) < 0) {
                            playerX -= 4;
                            pressLeft = true;
                            pushing = true;
                            tiles[playerCol][playerRow] = 0;
                        } else if (getTile(playerCol - 1, playerRow, 3) == 6) {
                            playerX -= 4;
                            if (playerX % 32 == 0) {
                                tiles[playerCol][playerRow] = 0;
                                tiles[playerCol - 1][playerRow] = 0;
                                effectMap[playerCol - 1][playerRow] = 7;
                                pushLeft = false;
                            }
                        } else if (getTile(playerCol - 1, playerRow, 3) > 17 && getTile(playerCol - 1, playerRow, 3) < 22) {
                            playerX -= 4;
                            if (playerX % 32 == 0) {
                                overlayMap[playerCol - 1][playerRow] = (byte) -getTile(playerCol - 1, playerRow, 3);
                                // 判断是否都按下，若是则移除对应石门
                                if (hasNoOverlay(getTile(playerCol - 1, playerRow, 3))) {
                                    hideTile(getTile(playerCol - 1, playerRow, 3) + 4);
                                    hideTile(getTile(playerCol - 1, playerRow, 3) + 16);
                                }
                                tiles[playerCol - 1][playerRow] = 3;
                                tiles[playerCol][playerRow] = 0;
                            }
                        }
                        break;
                    case 4:
                        resetPush();
                        pushLeft = true;
                        if (getTile(playerCol - 1, playerRow, 3) == 0) {
                            pressLeft = true;
                            ballRolling = true;
                            playerX -= 4;
                            if (playerX % 32 == 0) {
                                tiles[playerCol - 1][playerRow] = 4;
                                tiles[playerCol][playerRow] = 0;
                                if (overlayMap[playerCol][playerRow] < 0) {
                                    overlayMap[playerCol][playerRow] = (byte) -overlayMap[playerCol][playerRow];
                                    revealTile(overlayMap[playerCol][playerRow] + 4);
                                    revealTile(overlayMap[playerCol][playerRow] + 16);
                                    tiles[playerCol][playerRow] = overlayMap[playerCol][playerRow];
                                }
                            }
                        } else if (getTile(playerCol - 1, playerRow, 3) < 0) {
                            pressLeft = true;
                            ballRolling = true;
                            playerX -= 4;
                            pushing = true;
                            tiles[playerCol][playerRow] = 0;
                        } else if (getTile(playerCol - 1, playerRow, 3) == 6) {
                            pressLeft = true;
                            ballRolling = true;
                            playerX -= 4;
                            if (playerX % 32 == 0) {
                                tiles[playerCol][playerRow] = 0;
                                tiles[playerCol - 1][playerRow] = 0;
                                effectMap[playerCol - 1][playerRow] = 8;
                                pressLeft = false;
                                ballRolling = false;
                                resetPush();
                                playerY = saveY;
                                playerX = saveX;
                            }
                        } else if (getTile(playerCol - 1, playerRow, 3) > 17 && getTile(playerCol - 1, playerRow, 3) < 22) {
                            pressLeft = true;
                            ballRolling = true;
                            playerX -= 4;
                            if (playerX % 32 == 0) {
                                overlayMap[playerCol - 1][playerRow] = (byte) -getTile(playerCol - 1, playerRow, 3);
                                // 判断是否都按下，若是则移除对应石门
                                if (hasNoOverlay(getTile(playerCol - 1, playerRow, 3))) {
                                    hideTile(getTile(playerCol - 1, playerRow, 3) + 4);
                                    hideTile(getTile(playerCol - 1, playerRow, 3) + 16);
                                }
                                tiles[playerCol - 1][playerRow] = 4;
                                tiles[playerCol][playerRow] = 0;
                            }
                        } else {
                            pressLeft = false;
                            ballRolling = false;
                            resetPush();
                            playerY = saveY;
                            playerX = saveX;
                        }
                        break;
                    case 5:
                        pickupMoney();
                        break;
                    case 9:
                        pickupBomb();
                        break;
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                        pickupItem();
                        break;
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 30:
                    case 31:
                    case 32:
                    case 33:
                        useKey();
                        break;
                    case 40:
                    case 41:
                    case 42:
                    case 43:
                        teleport();
                        break;
                }
                break;
            case 4:
                // Right: the probe is the hero's right edge, so playerX 64 targets 96 >> 5 = 3
                // until the step ends at 96.
                playerCol = (playerX + 32) >> 5;
                playerRow = (playerY - 32) >> 5;
                if (getTile(playerCol, playerRow, 3) < 0) {
                    playerX += 4;
                }
                switch (getTile(playerCol, playerRow, 3)) {
                    case 0:
                    case 18:
                    case 19:
                    case 20:
                    case 21:
                        playerX += 4;
                        break;
                    case -0x25:
                    case -0x24:
                    case -0x23:
                    case -0x22:
                    case -0x21:
                    case -0x20:
                    case -0x1f:
                    case -0x1e:
                    case -0x19:
                    case -0x18:
                    case -0x17:
                    case -0x16:
                    case -0x11:
                    case -0x10:
                    case -0xf:
                    case -0xe:
                        pushing = true;
                        if (playerX % 32 == 0 && pushRight) {
                            if (ballRolling) {
                                if (tiles[playerCol + 1][playerRow] == 6) {
                                    resetKeys();
                                    resetPush();
                                    tiles[playerCol + 1][playerRow] = 0;
                                    effectMap[playerCol + 1][playerRow] = 8;
                                    ballRolling = false;
                                    playerX = saveX;
                                    playerY = saveY;
                                    return;
                                }
                                tiles[playerCol + 1][playerRow] = 4;
                            } else {
                                if (tiles[playerCol + 1][playerRow] == 6) {
                                    resetPush();
                                    tiles[playerCol + 1][playerRow] = 0;
                                    effectMap[playerCol + 1][playerRow] = 7;
                                    return;
                                }
                                tiles[playerCol + 1][playerRow] = 3;
                            }
                            tiles[playerCol - 1][playerRow] = 0;
                        }
                        break;
                    case 3:
                        resetPush();
                        pushRight = true;
                        if (getTile(playerCol + 1, playerRow, 3) == 0) {
                            playerX += 4;
                            if (playerX % 32 == 0) {
                                tiles[playerCol + 1][playerRow] = 3;
                                tiles[playerCol][playerRow] = 0;
                                if (overlayMap[playerCol][playerRow] < 0) {
                                    overlayMap[playerCol][playerRow] = (byte) -overlayMap[playerCol][playerRow];
                                    revealTile(overlayMap[playerCol][playerRow] + 4);
                                    revealTile(overlayMap[playerCol][playerRow] + 16);
                                    tiles[playerCol][playerRow] = overlayMap[playerCol][playerRow];
                                }
                            }
                        } else if (getTile(playerCol + 1, playerRow, 3) < 0) {
                            playerX += 4;
                            pressRight = true;
                            pushing = true;
                            tiles[playerCol][playerRow] = 0;
                        } else if (getTile(playerCol + 1, playerRow, 3) == 6) {
                            playerX += 4;
                            if (playerX % 32 == 0) {
                                tiles[playerCol][playerRow] = 0;
                                tiles[playerCol + 1][playerRow] = 0;
                                effectMap[playerCol + 1][playerRow] = 7;
                                pushRight = false;
                            }
                        } else if (getTile(playerCol + 1, playerRow, 3) > 17 && getTile(playerCol + 1, playerRow, 3) < 22) {
                            playerX += 4;
                            if (playerX % 32 == 0) {
                                overlayMap[playerCol + 1][playerRow] = (byte) -getTile(playerCol + 1, playerRow, 3);
                                // 判断是否都按下，若是则移除对应石门
                                if (hasNoOverlay(getTile(playerCol + 1, playerRow, 3))) {
                                    hideTile(getTile(playerCol + 1, playerRow, 3) + 4);
                                    hideTile(getTile(playerCol + 1, playerRow, 3) + 16);
                                }
                                tiles[playerCol + 1][playerRow] = 3;
                                tiles[playerCol][playerRow] = 0;
                            }
                        }
                        break;
                    case 4:
                        resetPush();
                        pushRight = true;
                        if (getTile(playerCol + 1, playerRow, 3) == 0) {
                            pressRight = true;
                            ballRolling = true;
                            playerX += 4;
                            if (playerX % 32 == 0) {
                                tiles[playerCol + 1][playerRow] = 4;
                                tiles[playerCol][playerRow] = 0;
                                if (overlayMap[playerCol][playerRow] < 0) {
                                    overlayMap[playerCol][playerRow] = (byte) -overlayMap[playerCol][playerRow];
                                    revealTile(overlayMap[playerCol][playerRow] + 4);
                                    revealTile(overlayMap[playerCol][playerRow] + 16);
                                    tiles[playerCol][playerRow] = overlayMap[playerCol][playerRow];
                                }
                            }
                        } else if (getTile(playerCol + 1, playerRow, 3) < 0) {
                            pressRight = true;
                            ballRolling = true;
                            playerX += 4;
                            pushing = true;
                            tiles[playerCol][playerRow] = 0;
                        } else if (getTile(playerCol + 1, playerRow, 3) == 6) {
                            pressRight = true;
                            ballRolling = true;
                            playerX += 4;
                            if (playerX % 32 == 0) {
                                tiles[playerCol][playerRow] = 0;
                                tiles[playerCol + 1][playerRow] = 0;
                                effectMap[playerCol + 1][playerRow] = 8;
                                pressRight = false;
                                ballRolling = false;
                                resetPush();
                                playerY = saveY;
                                playerX = saveX;
                            }
                        } else if (getTile(playerCol + 1, playerRow, 3) > 17 && getTile(playerCol + 1, playerRow, 3) < 22) {
                            pressRight = true;
                            ballRolling = true;
                            playerX += 4;
                            if (playerX % 32 == 0) {
                                overlayMap[playerCol + 1][playerRow] = (byte) -getTile(playerCol + 1, playerRow, 3);
                                // 判断是否都按下，若是则移除对应石门
                                if (hasNoOverlay(getTile(playerCol + 1, playerRow, 3))) {
                                    hideTile(getTile(playerCol + 1, playerRow, 3) + 4);
                                    hideTile(getTile(playerCol + 1, playerRow, 3) + 16);
                                }
                                tiles[playerCol + 1][playerRow] = 4;
                                tiles[playerCol][playerRow] = 0;
                            }
                        } else {
                            pressRight = false;
                            ballRolling = false;
                            resetPush();
                            playerY = saveY;
                            playerX = saveX;
                            return;
                        }
                        break;
                    case 5:
                        pickupMoney();
                        break;
                    case 9:
                        pickupBomb();
                        break;
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                        pickupItem();
                        break;
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 30:
                    case 31:
                    case 32:
                    case 33:
                        useKey();
                        break;
                    case 40:
                    case 41:
                    case 42:
                    case 43:
                        // 传送门
                        teleport();
                        break;
                }
                break;
        }
        // Each scan returns true when the hero has cover from that kind of snake. Because && stops
        // at the first exposure, only that scan's venom start is kept. Outside playMode, an
        // exposure found by scanSnakeRight does not launch venom.
        if (scanSnakeUp() && scanSnakeDown() && scanSnakeLeft() && (scanSnakeRight() || !playMode)) {
            // A rolling ball moves only the hidden position, so the saved spot is kept for
            // drawHero and for the return.
            if (!ballRolling) {
                saveX = playerX;
                saveY = playerY;
            }
            clearMarks();
            // The exit check runs only when no snake fired.
            onTileEvent(levelIndex);
        } else {
            resetPush();
            resetKeys();
            // Venom is in flight. venomActive makes keyPressed and keyReleased ignore input until
            // drawVenom ends in the death state.
            venomActive = true;
        }
    }

    private static void clearMarks() {
        // Rebuilds markedCells so only the current step target is true; it runs after each step on
        // which no snake fires, and on every run() pass where no new step starts.
        for (int col = 0; col < mapCols; col++) {
            for (int row = 0; row < mapRows; row++) {
                markedCells[col][row] = false;
            }
        }
        markedCells[playerCol][playerRow] = true;
    }

    private static void resetPush() {
        pushDown = false;
        pushUp = false;
        pushLeft = false;
        pushRight = false;
    }

    private static void resetKeys() {
        // Also clears anyKeyDown and select, so polling screens see no stale press.
        pressDown = false;
        pressUp = false;
        pressRight = false;
        pressLeft = false;
        pressSoft2 = false;
        pressSoft1 = false;
        anyKeyDown = false;
        pressSelect = false;
    }

    /**
     * Every call in this class passes layer 3. Indices past the last column or row are clamped to
     * it, so col = mapCols reads column mapCols - 1; layers 1 and 2 treat col as a flat index, and
     * any other layer returns -1.
     */
    private static byte getTile(int col, int row, int layer) {
        switch (layer) {
            case 1: {
                int index = col > tileLayer1.length - 1 ? tileLayer1.length - 1 : col;
                return tileLayer1[index];
            }
            case 2: {
                int index = col > tileLayer2.length - 1 ? tileLayer2.length - 1 : col;
                return tileLayer2[index];
            }
            case 3: {
                col = col > tiles.length - 1 ? tiles.length - 1 : col;
                row = row > tiles[col].length - 1 ? tiles[col].length - 1 : row;
                return tiles[col][row];
            }
        }
        return -1;
    }

    private static void drawNumber(int number, int x, int y) {
        // Digits are 8 px apart in digitImage, and each is drawn as a square one image-height
        // wide, one to five digits from left to right. Example: 25 draws source x 16 for the 2,
        // then source x 40 for the 5, one square further right.
        int sliceWidth = digitImage.getHeight(), sliceHeight = sliceWidth;
        if (number < 10) {
            drawClipped(digitImage, x, y, number << 3, 0, sliceWidth, sliceHeight);
            return;
        }
        if (number < 100) {
            drawClipped(digitImage, x, y, (number / 10) << 3, 0, sliceWidth, sliceHeight);
            drawClipped(digitImage, x + sliceWidth, y, (number % 10) << 3, 0, sliceWidth, sliceHeight);
            return;
        }
        if (number < 1000) {
            drawClipped(digitImage, x, y, (number / 100) << 3, 0, sliceWidth, sliceHeight);
            drawClipped(digitImage, x + sliceWidth, y, ((number / 10) % 10) << 3, 0, sliceWidth, sliceHeight);
            drawClipped(digitImage, x + 2 * sliceWidth, y, (number % 10) << 3, 0, sliceWidth, sliceHeight);
            return;
        }
        if (number < 10000) {
            drawClipped(digitImage, x, y, (number / 1000) << 3, 0, sliceWidth, sliceHeight);
            drawClipped(digitImage, x + sliceWidth, y, ((number / 100) % 10) << 3, 0, sliceWidth, sliceHeight);
            drawClipped(digitImage, x + 2 * sliceWidth, y, ((number / 10) % 10) << 3, 0, sliceWidth, sliceHeight);
            drawClipped(digitImage, x + 3 * sliceWidth, y, (number % 10) << 3, 0, sliceWidth, sliceHeight);
            return;
        }
        drawClipped(digitImage, x, y, (number / 10000) << 3, 0, sliceWidth, sliceHeight);
        drawClipped(digitImage, x + sliceWidth, y, ((number / 1000) % 10) << 3, 0, sliceWidth, sliceHeight);
        drawClipped(digitImage, x + 2 * sliceWidth, y, ((number / 100) % 10) << 3, 0, sliceWidth, sliceHeight);
        drawClipped(digitImage, x + 3 * sliceWidth, y, ((number / 10) % 10) << 3, 0, sliceWidth, sliceHeight);
        drawClipped(digitImage, x + 4 * sliceWidth, y, (number % 10) << 3, 0, sliceWidth, sliceHeight);
    }

    // 绘制边框
    private static void drawBox(int topLeftX, int topLeftY, int bottomRightX, int bottomRightY) {
        // Three nested outlines in three colours, each with 3 px diagonal corners. The corner
        // coordinates are inclusive, so drawBox(0, 0, 175, 203) frames the full screen.
        screen.setColor(4293461);
        screen.drawLine(topLeftX + 3, topLeftY, bottomRightX - 3, topLeftY);
        screen.drawLine(bottomRightX - 3, topLeftY, bottomRightX, topLeftY + 3);
        screen.drawLine(bottomRightX, topLeftY + 3, bottomRightX, bottomRightY - 3);
        screen.drawLine(bottomRightX, bottomRightY - 3, bottomRightX - 3, bottomRightY);
        screen.drawLine(topLeftX + 3, bottomRightY, bottomRightX - 3, bottomRightY);
        screen.drawLine(topLeftX + 3, bottomRightY, topLeftX, bottomRightY - 3);
        screen.drawLine(topLeftX, topLeftY + 3, topLeftX, bottomRightY - 3);
        screen.drawLine(topLeftX, topLeftY + 3, topLeftX + 3, topLeftY);

        screen.setColor(3521887);
        screen.drawLine(topLeftX + 3, topLeftY + 1, bottomRightX - 3, topLeftY + 1);
        screen.drawLine(bottomRightX - 3, topLeftY + 1, bottomRightX - 1, topLeftY + 3);
        screen.drawLine(bottomRightX - 1, topLeftY + 3, bottomRightX - 1, bottomRightY - 3);
        screen.drawLine(bottomRightX - 1, bottomRightY - 3, bottomRightX - 3, bottomRightY - 1);
        screen.drawLine(topLeftX + 3, bottomRightY - 1, bottomRightX - 3, bottomRightY - 1);
        screen.drawLine(topLeftX + 3, bottomRightY - 1, topLeftX + 1, bottomRightY - 3);
        screen.drawLine(topLeftX + 1, topLeftY + 3, topLeftX + 1, bottomRightY - 3);
        screen.drawLine(topLeftX + 1, topLeftY + 3, topLeftX + 3, topLeftY + 1);

        screen.setColor(392273);
        screen.drawLine(topLeftX + 3, topLeftY + 2, bottomRightX - 3, topLeftY + 2);
        screen.drawLine(topLeftX + 3, bottomRightY - 2, bottomRightX - 3, bottomRightY - 2);
        screen.drawLine(topLeftX + 2, topLeftY + 3, topLeftX + 2, bottomRightY - 3);
        screen.drawLine(bottomRightX - 2, topLeftY + 3, bottomRightX - 2, bottomRightY - 3);
    }

    // 设置对话框的内容
    private static void setText(String text) {
        // Clears pressSelect so drawDialog does not take an earlier press as a page turn. Pages
        // here count lines: 20 glyphs at 9 per line give 20 / 9 = 2, plus 1 for the remainder, so
        // 3 lines.
        pressSelect = false;
        textBuffer.delete(0, textBuffer.length());
        textBuffer.append(text);
        textPages = (byte) (text.length() / charsPerLine);
        if (text.length() % charsPerLine != 0) {
            textPages++;
        }
        textPage = 0;
        textShowing = true;
    }

    private void drawDialog() {
        // The dialog box spans the bottom of the screen, with the speaker portrait at the left and
        // the text starting at x 55.
        drawBox(0, 154, 175, 203);
        // portraits[lineIndex][0] picks the portrait set (0 or 1; any other value shows none),
        // and [1] picks the frame, 0-2.
        switch (Dialogue.portraits[Dialogue.lineIndex][0]) {
            case 0:
                screen.drawImage(pangImages[Dialogue.portraits[Dialogue.lineIndex][1]], 4, 200, Graphics.LEFT | Graphics.BOTTOM);
                break;
            case 1:
                screen.drawImage(liuImages[Dialogue.portraits[Dialogue.lineIndex][1]], 4, 200, Graphics.LEFT | Graphics.BOTTOM);
                break;
            default:
                break;
        }
        // A select press shows the next two lines; it can register only once typing has paused,
        // because textLocked blocks keys until then. Past the last line the next Dialogue entry
        // loads: the opening story uses entries 0-10 and then loads the level images and map, and
        // the ending uses entries 11-14 and then shows the game-over screen.
        if (pressSelect) {
            textLocked = false;
            pressSelect = false;
            textPage += 2;
            textPause = 0;
            if (textPage >= textPages) {
                textShowing = false;
                textPage = 0;
                textPos = 0;
                textBuffer.delete(0, textBuffer.length());
                switch (gameState) {
                    case 8:
                        if (!gameWon) {
                            Dialogue.lineIndex++;
                            if (Dialogue.lineIndex < 11) {
                                setText(Dialogue.lines[Dialogue.lineIndex]);
                                return;
                            }
                            introTimer = 0;
                            unloadStoryImages();
                            loadLevelImages();
                            return;
                        } else {
                            Dialogue.lineIndex++;
                            if (Dialogue.lineIndex < 15) {
                                setText(Dialogue.lines[Dialogue.lineIndex]);
                                return;
                            }
                            introTimer = 0;
                            unloadStoryImages();
                            gameOverImage = loadImage("gameover");
                            gameState = 7;
                            repaint();
                            return;
                        }
                }
                return;
            }
        }
        screen.setColor(0xffffff);// 白色
        // Line one shows up to charsPerLine glyphs from this page's start, cut at textPos while
        // typing; line two shows from the next line start up to textPos once the first line is
        // full (textPause > 0).
        screen.drawString(textBuffer.toString().substring(charsPerLine * textPage, (textPos - (charsPerLine * textPage)) > charsPerLine ? charsPerLine + (charsPerLine * textPage) : textPos), 55, 159, Graphics.LEFT | Graphics.TOP);
        if (textPause > 0) {
            screen.drawString(textBuffer.toString().substring(charsPerLine * textPage + charsPerLine, textPos), 55, 179, Graphics.LEFT | Graphics.TOP);
        }
        // Typewriter effect: one glyph per paint while fewer than two lines are full, and
        // textPause counts each line boundary crossed. Example with 9 glyphs per line: at textPos
        // 9 the second line starts, and at 18 typing stops until select.
        if (textPos < textBuffer.length() && textPause < 2) {
            textLocked = true;
            textPos++;
            if (textPos % charsPerLine == 0 && textPause < 2) {
                textPause++;
            }
            return;
        }
        // Typing has paused or finished, so keys are accepted again.
        textLocked = false;
    }

    // 保存游戏
    private static void saveGame() {
        // Record 1 holds [levelIndex, 3], where 3 is the game state that loadGame restores. The
        // first save adds the record, and later saves overwrite it.
        byte[] data = new byte[2];
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("syGame", true);
            data[0] = levelIndex;
            data[1] = 3;
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();// 关闭储存库
            System.gc();// 清理内存
        } catch (Exception err) {
            System.out.println("write save is Error:");
            err.printStackTrace();
            // 出错时同样关闭储存库
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e) {
            }
        }
    }

    // 读取游戏存档
    private static boolean loadGame() {
        // Reads the two bytes back into levelIndex and gameState. false means there is no save
        // (empty store) or the read failed, and the caller then starts a new game.
        byte[] data = null;
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("syGame", true);
            if (store.getNumRecords() == 0) {// 判断是否为第一次打开
                System.out.println(1);
                store.closeRecordStore();// 关闭储存库
                return false;
            } else {
                data = store.getRecord(1);
                System.out.println(2);
                // 读取保存的数据
                levelIndex = data[0];
                gameState = data[1];
                store.closeRecordStore();// 关闭储存库
                System.gc();
                return true;
            }
        } catch (Exception err) {
            System.out.println("load save is Error:");
            err.printStackTrace();
            // 出错时同样关闭储存库
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e) {
            }
        }
        return false;
    }

    // 播放音乐
    private static void playMusic() {
        try {
            // A loop count of -1 repeats the MIDI until stopMusic.
            musicPlayer.setLoopCount(-1);
            musicPlayer.start();
        } catch (MediaException me) {
            System.out.println(me);
        } catch (Exception e) {
        }
    }

    // 停止音乐
    private static void stopMusic() {
        try {
            // Stops only a started player; when music is off or already stopped it does nothing.
            if (musicPlayer != null && musicStream != null) {
                if (musicPlayer.getState() == Player.STARTED) {
                    musicPlayer.stop();
                }
            }
        } catch (MediaException me) {
            System.out.println(me);
        }
    }

    // 游戏切换
    public final void showNotify() {
    }

    /**
     * When the canvas is hidden, input and push flags are dropped. During play the game pauses, a
     * roll is cut off, and an in-flight venom shot counts as a death.
     */
    public final void hideNotify() {
        resetKeys();
        resetPush();
        textLocked = false;
        if (gameState == 3) {
            if (soundOn) {
                stopMusic();// 停止播放音乐
            }
            gameState = 4;
            menuIndex = 0;
            ballRolling = false;
            if (venomActive) {
                venomActive = false;
                gameState = 5;
            }
        }
    }
}
