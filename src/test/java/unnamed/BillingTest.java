/*
 * Drives the billing forms that main-menu entry 2 opens. It sends their commands on the handset's
 * event thread and reads the help form, whose items hold every result text. The tests run in name
 * order over one booted MIDlet and share its state: c saves level 5 at the trial's end, d marks a
 * code paid with PayPortal and stores the authorization in RMS ppSet, e needs that authorization
 * to pass level 5, and f deletes ppSet to show that the spent code is refused. Each test ends on
 * the menu form or the main menu, where the next one starts.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import src.GameMidlet;
import stubs.PayPortal;

/** Main-menu entry 2: the billing forms, verification through the gateway stand-in, the trial's end. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BillingTest {
    /**
     * The whole help form text expected after any refused verification: an unknown code, an empty
     * one, or a code PayPortal has already taken.
     */
    private static final String FAILED = "认证计费失败，请核对后重试";

    @BeforeClass
    public static void openTheBillingMenu() throws Exception {
        // Music off, then the cursor moves right from entry 0 until it reaches entry 2, and FIRE
        // takes it.
        Handset.boot(false);
        Handset.choose(Canvas.RIGHT, 2);
        // The empty run flushes the event queue, so the form switch that FIRE queued has happened
        // before the assertion reads the current displayable.
        Handset.onEventThread(() -> { });
        assertSame(Handset.midlet.menuForm, GameMidlet.display.getCurrent());
    }

    /** The displayed form's command, given on the event thread as the handset gives it. */
    private static void command(Command command) throws InterruptedException {
        // The second, empty run waits out whatever the command queued behind itself, so the caller
        // sees the screen the command led to.
        Handset.onEventThread(() -> Handset.midlet.commandAction(command, GameMidlet.display.getCurrent()));
        Handset.onEventThread(() -> { });
    }

    private static String helpText() throws InterruptedException {
        Handset.onEventThread(() -> { });
        Form form = Handset.midlet.helpForm;
        assertSame(form, GameMidlet.display.getCurrent());
        // Every item of the help form is cast to StringItem and their texts are joined in order;
        // an item of another type there would throw ClassCastException.
        StringBuilder text = new StringBuilder();
        for (int item = 0; item < form.size(); item++) {
            text.append(((StringItem) form.get(item)).getText());
        }
        return text.toString();
    }

    private static void verify(String code) throws InterruptedException {
        // The auth form must come up, which d shows it does not once ppSet holds an authorization;
        // item 1 of that form is the code's TextField.
        command(Handset.midlet.gameAuthCommand);
        assertSame(Handset.midlet.authForm, GameMidlet.display.getCurrent());
        ((TextField) Handset.midlet.authForm.get(1)).setString(code);
        command(Handset.midlet.submitCommand);
    }

    @Test
    public void a_helpEntriesShowTheirTextsAndCancelReturns() throws Exception {
        // The three help commands are sent from the help form itself, one after another, with no
        // cancel between them.
        command(Handset.midlet.topUpCommand);
        assertTrue(helpText().contains("为手机钱包充值"));
        command(Handset.midlet.buyCodeHelpCommand);
        assertTrue(helpText().startsWith("买验证码帮助："));
        command(Handset.midlet.gameAuthHelpCommand);
        assertTrue(helpText().contains("一个验证码只能使用一次"));
        command(Handset.midlet.cancelCommand);
        assertSame(Handset.midlet.menuForm, GameMidlet.display.getCurrent());
    }

    @Test
    public void b_unknownAndEmptyCodesFail() throws Exception {
        // This code was never marked paid, so PayPortal answers status 1.
        verify("123456789012");
        assertEquals(FAILED, helpText());
        assertFalse(GameMidlet.authorized);
        command(Handset.midlet.cancelCommand);
        verify("");
        assertEquals(FAILED, helpText());
        assertFalse(GameMidlet.authorized);
        command(Handset.midlet.cancelCommand);
    }

    @Test
    public void c_unpaidTheTrialEndsLeavingLevelFive() throws Exception {
        // Leaves the forms for the game screen, which stays in main-menu state 1.
        command(Handset.midlet.backToMenuCommand);
        assertSame(Handset.screen, GameMidlet.display.getCurrent());
        assertEquals(1, GameScreen.gameState);
        // Unpaid, level 5's exit moves "RD" end on the trial-ended text rather than level 6, and
        // the save stays at level 5 with second byte 3, so Continue later returns to level 5.
        Handset.play(5);
        Handset.steps("RD");
        assertTrue(helpText().contains("游戏试玩结束"));
        RecordStore save = RecordStore.openRecordStore("syGame", false);
        assertArrayEquals(new byte[] {5, 3}, save.getRecord(1));
        save.closeRecordStore();
        command(Handset.midlet.cancelCommand);
        assertSame(Handset.midlet.menuForm, GameMidlet.display.getCurrent());
    }

    @Test
    public void d_aPaidCodeAuthorisesAndIsKept() throws Exception {
        // PayPortal gives status 0 for this code only once, on this verify.
        PayPortal.markPaid("555566667777");
        verify("555566667777");
        assertEquals("认证成功，返回菜单后您可以畅玩游戏了！", helpText());
        assertTrue(GameMidlet.authorized);
        RecordStore settings = RecordStore.openRecordStore("ppSet", false);
        // The authorization is kept as the single byte 1 in record 1 of ppSet.
        assertArrayEquals(new byte[] {1}, settings.getRecord(1));
        settings.closeRecordStore();
        command(Handset.midlet.cancelCommand);
        // With the static flag cleared, gameAuthCommand finds the stored authorization, sets the
        // flag again and shows the already-authorized text instead of the auth form.
        GameMidlet.authorized = false;
        command(Handset.midlet.gameAuthCommand);
        assertTrue(GameMidlet.authorized);
        assertEquals("您已经认证过了，不需要再认证了！", helpText());
        command(Handset.midlet.cancelCommand);
        assertSame(Handset.midlet.menuForm, GameMidlet.display.getCurrent());
    }

    @Test
    public void e_authorisedContinuePassesLevelFive() throws Exception {
        // Continue starts from c's level-5 save; with d's authorization the same "RD" now reaches
        // level 6.
        command(Handset.midlet.backToMenuCommand);
        assertEquals(1, GameScreen.gameState);
        Handset.choose(Canvas.RIGHT, 1);
        Handset.waitFor("level 5", () -> GameScreen.levelIndex == 5 && GameScreen.gameState == 3);
        Handset.steps("RD");
        assertEquals(6, GameScreen.levelIndex);
        Handset.mainMenu();
    }

    @Test
    public void f_aPaidCodeWorksOnce() throws Exception {
        // Without ppSet the auth form opens again, but PayPortal removed this code in d, so the
        // same code is refused.
        RecordStore.deleteRecordStore("ppSet");
        GameMidlet.authorized = false;
        // showMenu is called directly because e ended on the game screen's main menu.
        Handset.onEventThread(Handset.midlet::showMenu);
        verify("555566667777");
        assertEquals(FAILED, helpText());
        assertFalse(GameMidlet.authorized);
    }
}
