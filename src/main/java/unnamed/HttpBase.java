/*
 * Opens a POST HttpConnection to the configured url in one of two modes. Mode 1 connects straight
 * to the url with form headers. Mode 2 connects to a fixed address using only the url's path and
 * moves the host into an X-Online-Host header.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class HttpBase
{
  //认证URL
  public String url = "wap.payportal.example/spi/auth/auth.jsp";

  //认证模式
  public int mode = 1;

  //设置认证URL
  public final void setUrl(String url) { if ((!"".equals(url)) && (url != null)) this.url = url;  }

  public final void setMode(int mode) {
    // Anything other than 1 or 2 falls back to 1; for example setMode(5) stores 1.
    if ((mode != 1) && (mode != 2)) mode = 1;
    this.mode = mode;
  }

  //连接认证服务器
  public final HttpConnection openConnection() throws IOException
  {

    String host = "";
    String cname = "";
    HttpConnection connection = null;
    if (this.mode == 1)
    {
      connection = (HttpConnection)Connector.open("http://" + this.url);
      connection.setRequestMethod("POST");
      connection.setRequestProperty("User-Agent", "Profile/MIDP-1.0 Configuration/CLDC-1.0");
      connection.setRequestProperty("Content-Language", "en-US");
      connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
      System.out.println("MIDP Version is 1.0");
    }
    else if (this.mode == 2)
    {
      // The url is given without a scheme and must contain a '/': for host/a/b.jsp, host becomes
      // "host" and cname becomes "/a/b.jsp".
      int slash = this.url.indexOf('/');
      host = this.url.substring(0, slash);
      cname = this.url.substring(slash);

      //经网关代理连接，原主机名放入X-Online-Host
      connection = (HttpConnection)Connector.open(("http://"+ "10.0.0.172") + cname,Connector.READ_WRITE,true);

      connection.setRequestMethod("POST");
      connection.setRequestProperty("X-Online-Host", host);
      connection.setRequestProperty("Connection", "Keep-Alive");
      System.out.println("MIDP Version is 2.0");
    }
    return connection;
  }
}
