/*
 * Holds a reply's status code and message; code stays -2 until set.
 */
package unnamed;

public final class AuthResult
{
	//认证结果码
  public int code = -2;

  //认证结果信息
  public String message = null;

  public final int getCode() {
    return this.code;
  }
}
