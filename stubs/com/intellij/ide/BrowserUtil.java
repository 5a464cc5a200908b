// Stand-in for the host platform's com.intellij.ide.BrowserUtil.
package com.intellij.ide;

import java.io.File;
import java.net.URL;

/** Opens pages in a browser; the stand-in host has none, so it prints the address. */
public final class BrowserUtil {
  private BrowserUtil() {
  }

  public static void browse(String url) {
    // Only prints; the platform opens a browser.
    System.out.println("[browser] " + url);
  }

  public static void browse(URL url) {
    browse(url == null ? "" : url.toExternalForm());
  }

  public static void browse(File file) {
    browse(file.toURI().toString());
  }

  public static void open(String path) {
    browse(new File(path));
  }
}
