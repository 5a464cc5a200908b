// Stand-in for the host platform's com.intellij.ide.browsers.WebBrowserManager.
package com.intellij.ide.browsers;

import java.util.ArrayList;
import java.util.List;

/** The browsers the host knows; the stand-in host knows the one named by the BROWSER variable, if set. */
public class WebBrowserManager {
  private static final WebBrowserManager ourInstance = new WebBrowserManager();

  private final List<WebBrowser> myBrowsers = new ArrayList<>();

  private WebBrowserManager() {
    String browser = System.getenv("BROWSER");
    if (browser != null && !browser.isEmpty()) myBrowsers.add(new WebBrowser(browser, browser));
  }

  public static WebBrowserManager getInstance() {
    return ourInstance;
  }

  public WebBrowser getFirstActiveBrowser() {
    return myBrowsers.isEmpty() ? null : myBrowsers.get(0);
  }
}
