// Stand-in for the host platform's com.intellij.ide.browsers.WebBrowser.
package com.intellij.ide.browsers;

/** A web browser the host can open pages in. */
public final class WebBrowser {
  private final String myName;
  private final String myPath;

  public WebBrowser(String name, String path) {
    myName = name;
    myPath = path;
  }

  public String getName() { return myName; }
  public String getPath() { return myPath; }

  @Override
  public String toString() { return myName; }
}
