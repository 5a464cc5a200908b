/*
 * Maps each debugging mode to the script that starts it: rdebug-ide for normal runs, gdb_wrapper
 * for attaching.
 */
package org.jetbrains.plugins.ruby.ruby.debugger;

import org.jetbrains.annotations.NotNull;

public enum RubyDebugMode {
  NORMAL_MODE("rdebug-ide"),
  ATTACH_MODE("gdb_wrapper");

  @NotNull
  private final String myDebugScript;

  RubyDebugMode(@NotNull final String debugScript) {
    myDebugScript = debugScript;
  }

  @NotNull
  public String getDebugScript() {
    return myDebugScript;
  }
}
