// Stand-in for the host platform's com.intellij.ide.browsers.JavaScriptDebuggerStarter.
package com.intellij.ide.browsers;

import com.intellij.execution.configurations.RunConfiguration;

/** Starts the JavaScript debugger on a page; the stand-in host has no browser debugger. */
public interface JavaScriptDebuggerStarter {
  /** Starting helpers. */
  final class Util {
    private Util() {
    }

    /** True if a debugger was started for the page; with no browser debugger here, it never is. */
    public static boolean start(RunConfiguration configuration, String url) {
      System.out.println("[javascript debugger] not available for " + url);
      return false;
    }
  }
}
