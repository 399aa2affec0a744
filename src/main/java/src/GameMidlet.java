/*
 * Runs a paid-unlock flow for a game: the constructor restores a saved authorized flag and shows
 * the game screen, showMenu offers purchase, verification and help commands, and commandAction
 * sends each command to a form. Submitting the verification form sends the typed code through the
 * AuthClient singleton. On result code 0 it sets the static authorized flag and writes it back to
 * the record store. The flag is shared static state kept as one byte in record 1 of the "ppSet"
 * store, so loadAuthState and saveAuthState must agree that the byte holds 0 or 1.
 */
package src;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

import unnamed.AuthClient;
import unnamed.AuthResult;
import unnamed.GameScreen;

public class GameMidlet extends MIDlet
  implements CommandListener
{
  //定义变量，接收屏幕
  public GameScreen gameScreen;
  /**
   * Static and assigned once in the constructor; every form switch in this class goes through it.
   */
  public static Display display;
  /**
   * True only after a successful verification or after loadAuthState reads a stored 1.
   */
  public static boolean authorized;
  //主菜单菜单项
  public Form authForm = new Form("认证");
  public Form menuForm = new Form("菜单");
  public Form helpForm = new Form("帮助");

  //认证专用命令
  public Command cancelCommand = new Command("取消", Command.EXIT, 1);
  public Command submitCommand = new Command("提交", Command.OK, 0);

  //短信计费子菜单
  public Command quickBuyCommand = new Command("快速购买", Command.ITEM, 1);
  public Command gameAuthCommand = new Command("游戏验证", Command.ITEM, 1);
  public Command topUpCommand = new Command("钱包充值", Command.ITEM, 1);
  public Command buyCodeHelpCommand = new Command("买验证码帮助", Command.ITEM, 1);
  public Command gameAuthHelpCommand = new Command("游戏验证帮助", Command.ITEM, 1);
  public Command backToMenuCommand = new Command("返回主菜单", Command.ITEM, 1);

  //结果保存对象
  public AuthResult authResult = null;

  public GameMidlet()
  {
      // Starting false means a missing or unreadable record store leaves the game locked;
      // loadAuthState may then raise the flag.
      authorized = false;      
      loadAuthState();
      display = Display.getDisplay(this);
      gameScreen = new GameScreen(this);
      display.setCurrent(gameScreen);
  }
  
  //主菜单
  public final void showMenu()
  {
    // Clearing first keeps repeated calls from stacking the prompt text; re-adding commands
    // already on the form has no effect, so each appears once.
    menuForm.deleteAll();
    
    menuForm.append("点击菜单选择您的请求");

    menuForm.addCommand(quickBuyCommand); //快速购买
    menuForm.addCommand(gameAuthCommand); //游戏验证
    menuForm.addCommand(topUpCommand); //钱包充值
    menuForm.addCommand(buyCodeHelpCommand); //买验证码帮助
    menuForm.addCommand(gameAuthHelpCommand); //游戏验证帮助
    menuForm.addCommand(backToMenuCommand);//返回主菜单

    menuForm.setCommandListener(this);
    
    display.setCurrent(menuForm);
  }

  //认证表单
  private void showAuthForm()
  {
    // The prompt is appended before the field, so the field lands at index 1, which is where
    // commandAction reads it back; changing this order breaks submission.
    authForm.deleteAll();
    authForm.append("请您在下面填入之前您获得的购买验证码，进行购买验证");
    // Accepts at most 13 characters of any kind.
    TextField textField = new TextField("确定", "", 13, TextField.ANY);
    authForm.append(textField);
    authForm.addCommand(submitCommand);
    authForm.addCommand(cancelCommand);
    authForm.setCommandListener(this);
    display.setCurrent(authForm);
  }

  public final void startApp() throws MIDletStateChangeException
  {
  }

  /**
   * Submit is tested on its own and then falls through the else-if chain without matching, so
   * exactly one branch acts per event.
   */
  public final void commandAction(Command command, Displayable displayable)
  {
    //点击提交处理事件
    if (command == submitCommand)
    {
      TextField textField = (TextField)authForm.get(1);
      String auth = textField.getString();

      // The same client instance is reused for every submission, so the url and mode set below
      // stay on it.
      AuthClient authClient = (AuthClient)AuthClient.getInstance();

      //设置认证URL
      authClient.setUrl("wap.payportal.example/spi/auth/auth1.jsp");

      //设置认证模式
      authClient.setMode(2);

      //初始化认证对象
      AuthRequest obj = new AuthRequest();
      // Only the password comes from user input; issuer, app id and the empty user id come from
      // the AuthRequest defaults.
      obj.password = auth;

      //认证
      try { authResult = authClient.authenticate(obj); } catch (IOException ignored) {}

      // Code 0 is the only success: it raises the flag and saves it so later launches start
      // unlocked; -1 and every other code, including -3 for a network error and -2 for a non-200
      // reply, show the same failure text.
      if(authResult.getCode() == 0) { showHelpForm(); helpForm.append("认证成功，返回菜单后您可以畅玩游戏了！"); authorized = true; saveAuthState(); }
      else if(authResult.getCode() == -1) { showHelpForm(); helpForm.append("认证计费失败，请核对后重试"); }
      else { showHelpForm(); helpForm.append("认证计费失败，请核对后重试"); }
    }
    if(command == quickBuyCommand)
    {
      try {
        // Asks the platform to open the purchase page; if no handler exists the exception is only
        // logged.
        platformRequest("http://wap.payportal.example/payment/08A.jsp?cid=10&aid=YOUR_APP_ID&uid=");
      } catch (ConnectionNotFoundException e) {
        e.printStackTrace();
      }
    }
    else if(command == gameAuthCommand)
    {
        // Reloads the flag from storage first, so an unlock saved earlier is honoured without
        // entering a code again.
        loadAuthState();
        if(authorized){showHelpForm();helpForm.append("您已经认证过了，不需要再认证了！");return;}
        showAuthForm();
    }
    else if(command == topUpCommand)
    {
        // showHelpForm clears and shows the form; text appended afterwards appears on the already
        // visible form.
        showHelpForm();
        helpForm.append("请手机登陆wap.payportal.example进入《胖树叶求婚记》的“支付系统中”为手机钱包充值并购买验证码，然后在验证菜单中进行游戏验证！");
    }
    else if(command == buyCodeHelpCommand)
    {
        showHelpForm();
        helpForm.append("买验证码帮助：");
        helpForm.append("1)\t验证码是通过发送短信购买的，如果手机提示您发送短信，请确定。");
        helpForm.append("2)\t快速购买是启动WAP浏览器，提示访问url，请确定。");
        helpForm.append("3)\t购买验证码同时会开通手机钱包，开通手机钱包是免费的。所以您可能会收到短信告知您的钱包密码。这条短信也是免费的。");
        helpForm.append("4)\t验证码会通过短信通知您，为12位。您收到后请用笔抄下来，然后到游戏验证中输入。");
        helpForm.append("5)\t如果您点击确定购买验证码后没有收到任何短信回复。可能是因为您所属地区的短信服务出现故障，请用手机登陆http://wap.payportal.example，找到《胖树叶求婚记》的专区的支付系统里购买。");
    }
    else if(command == gameAuthHelpCommand)
    {
        showHelpForm();
        helpForm.append("验证帮助：");
        helpForm.append("1、输入游戏验证码后，如果手机提示您联网，请点击确定。");
        helpForm.append("2、联网认证过程中，手机键盘是无法进行操作的，请耐心等待。");
        helpForm.append("3、如果验证失败请检查验证码的输入是否有误。");
        helpForm.append("4、一个验证码只能使用一次，多次使用将无效。");
    }
    else if(command == backToMenuCommand)
    {
        gameScreen.startMenu();
        GameScreen.menuIndex = 0 ;
        display.setCurrent(gameScreen);
    }
    else if (command == cancelCommand)
    {
        // Cancel sits on both the auth form and the help form, so both are cleared before the menu
        // returns.
        helpForm.deleteAll();
        authForm.deleteAll();
        showMenu();
    }
  }

  //帮助表单
  public final void showHelpForm()
  {
      helpForm.deleteAll();
      helpForm.addCommand(cancelCommand);
      helpForm.setCommandListener(this);
      display.setCurrent(helpForm);
  }

  public final void pauseApp()
  {
  }

  public final void destroyApp(boolean unconditional)
  {
    gameScreen = null;
    notifyDestroyed();
  }

    /**
     * Reads the flag from record 1, creating that record with 0 on first run; a stored value other
     * than 0 or 1, or any exception, leaves the flag as it was.
     */
    private static void loadAuthState()
    {
         try
        {
            RecordStore rms = RecordStore.openRecordStore("ppSet", true);

            if(rms.getNumRecords() == 0)
            {
                authorized = false;

                byte[] data = new byte[1];
                data[0] = 0;

                // The first record added to a new store gets id 1, the id both the loader and the
                // saver use.
                rms.addRecord(data, 0, data.length);
          
            }
            else
            {
             
                byte[] data = rms.getRecord(1);

                if (data[0] == 1) { authorized = true; }
                else if (data[0] == 0) { authorized = false; }
            }

            rms.closeRecordStore();
        }
        catch (Exception e)
        {
            System.out.println("open set Rms is Error:" );
            e.printStackTrace();
        }
    }
    
  /**
   * Writes the flag as byte 1 or 0, adding record 1 if the store is empty and overwriting it
   * otherwise; errors are only logged, leaving the flag set in memory but not saved.
   */
  private static void saveAuthState()
  {
      try
      {
          RecordStore rms = RecordStore.openRecordStore("ppSet", true);
          byte[] data = new byte[1];
          int nEnable;
          
          if(authorized == false)
          {
              nEnable = 0;
          }
          else
          {
              nEnable = 1;
          }

          data[0] = (byte) nEnable;
          
          if(rms.getNumRecords() == 0)
          {
              rms.addRecord(data, 0, data.length);
          }
          else
          {
              rms.setRecord(1,data, 0, data.length);
          }
         
          rms.closeRecordStore();
      }
      catch (Exception e)
      {
            System.out.println("write set Rms is Error:" );
            e.printStackTrace();
      }
  }

  //认证请求参数
  public class AuthRequest
  {
    /**
     * Fixed values read by AuthClient.authenticate; only password is assigned by the caller, and
     * userId stays empty so uid= is sent with no value.
     */
    private String issuer = "YOUR_ISSUER_ID";
    private String appId = "YOUR_APP_ID";
    private String userId = "";
    public String password = null;
    public final String getIssuer(){return issuer;}
    public final String getAppId(){return appId;}
    public final String getUserId(){return userId;}
    public final String getPassword(){return password;}
  }
}
