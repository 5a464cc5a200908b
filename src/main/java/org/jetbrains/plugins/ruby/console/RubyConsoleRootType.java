/*
 * Registers the scratch console root with the id "rb"; getInstance looks up the registered
 * instance by its class.
 */
package org.jetbrains.plugins.ruby.console;

import com.intellij.execution.console.ConsoleRootType;

public class RubyConsoleRootType extends ConsoleRootType {
  protected RubyConsoleRootType() {
    super("rb", "Ruby Consoles");
  }

  public static RubyConsoleRootType getInstance() {
    return findByClass(RubyConsoleRootType.class);
  }
}
