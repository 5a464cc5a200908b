// Stand-in for the host platform's com.intellij.util.net.HttpConfigurable.
package com.intellij.util.net;

/** The proxy settings, read from the JVM's http.proxyHost, http.proxyPort, http.proxyUser and http.proxyPassword properties. */
public class HttpConfigurable {
  private static final HttpConfigurable ourInstance = new HttpConfigurable();

  /**
   * Each setting is read once from the JVM properties, when this class loads; the platform's
   * HttpConfigurable instead holds the proxy settings saved in the IDE.
   */
  public boolean USE_HTTP_PROXY = System.getProperty("http.proxyHost") != null;
  public String PROXY_HOST = System.getProperty("http.proxyHost", "");
  public int PROXY_PORT = Integer.getInteger("http.proxyPort", 80);
  public boolean PROXY_AUTHENTICATION = System.getProperty("http.proxyUser") != null;
  private String myLogin = System.getProperty("http.proxyUser");
  private String myPassword = System.getProperty("http.proxyPassword");

  public static HttpConfigurable getInstance() {
    return ourInstance;
  }

  public String getProxyLogin() {
    return myLogin;
  }

  public void setProxyLogin(String login) {
    myLogin = login;
  }

  public String getPlainProxyPassword() {
    return myPassword;
  }

  public void setPlainProxyPassword(String password) {
    myPassword = password;
  }
}
