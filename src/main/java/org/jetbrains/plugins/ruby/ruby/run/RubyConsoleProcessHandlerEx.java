/*
 * Lets a process handler be tied to a Ruby language console and be told about a debug session by
 * session id and console key.
 */
package org.jetbrains.plugins.ruby.ruby.run;

import com.intellij.openapi.util.Key;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.console.RubyLanguageConsole;

public interface RubyConsoleProcessHandlerEx {
  void setConsole(@NotNull RubyLanguageConsole console);

  @Nullable
  RubyLanguageConsole getConsole();

  void notifyDebugSession(@NotNull String sessionId, @NotNull Key consoleKey);
}
