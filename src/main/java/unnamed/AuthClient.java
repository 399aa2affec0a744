/*
 * Sends a verification code to the payment server and turns the reply into an AuthResult.
 * authenticate builds a uid, pwd, aid and iss query string from the request and writes it with
 * writeUTF over a connection from HttpBase.openConnection. On HTTP 200 it reads an int status
 * followed by a UTF string. The single, eagerly created instance keeps whatever url and mode
 * callers last set.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.HttpConnection;

import src.GameMidlet;

public final class AuthClient extends HttpBase
{
  private static AuthClient instance = new AuthClient();

  private AuthClient()
  {
    // Default endpoint for this client, replacing the HttpBase default; setUrl can still change
    // it.
    this.url = "wap.payportal.example/spi/auth/auth1.jsp";
  }

  public final AuthResult authenticate(GameMidlet.AuthRequest request)
    throws IOException
  {
    String str = "";

    AuthResult result = new AuthResult();

    HttpConnection connection = null;
    DataInputStream input = null;
    DataOutputStream output = null;
    try
    {
      StringBuffer buffer = new StringBuffer();
      buffer.append("uid=" + request.getUserId());
      buffer.append("&pwd=" + request.getPassword());
      buffer.append("&aid=" + request.getAppId());
      buffer.append( "&iss=" + request.getIssuer());
      
      str = buffer.toString();
      
      connection = openConnection();
      
      output = new DataOutputStream(connection.openOutputStream());
      // The body goes out as a two-byte length followed by modified UTF-8 text, not as a bare form
      // string.
      output.writeUTF(str);
      
      int responseCode = connection.getResponseCode();
      
      // Any other status leaves the result at its defaults, code -2 and a null message.
      if (responseCode == 200)
      {
        input = new DataInputStream(connection.openInputStream());
        // count is only logged; parsing relies on the int and UTF fields, not on available().
        int count = input.available();
        int status = input.readInt();
        System.out.println("Count = " + count);
        String retMsg = input.readUTF();
        System.out.println("retMsg = " + retMsg);
        System.out.println("Status = " + status);
        result.code = status;
        result.message = retMsg;
      }
    }
    catch (IOException e)
    {
     e.printStackTrace();
     // I/O failures inside the try become code -3 instead of propagating.
     result.code = -3;
     result.message = ("网络错误" + e);
    }
    finally
    {
      if (connection != null) { connection.close(); }
      if (input != null) { input.close(); }
      if (output != null) { output.close(); }
    }
    System.out.println("Return = " + result.code + ":" + result.message);
    return result;
  }

  public static AuthClient getInstance()
  {
    return instance;
  }
}
