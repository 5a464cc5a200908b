package org.jetbrains.plugins.ruby.ruby.run;

import com.intellij.execution.RunContentExecutor;

import org.jetbrains.annotations.NotNull;

/**
 * Adjusts the console tab that shows a process run by ConsoleRunner.
 */
public interface RunContentDescriptorFactory {
  /**
   * Implementations change the executor they are handed; nothing is returned, so all adjustments
   * happen on it.
   */
  void configure(@NotNull RunContentExecutor executor);

  /** Tabs that stay open after their process ends, so the output can be read. */
  class PinTabsFactory implements RunContentDescriptorFactory {
    @Override
    public void configure(@NotNull final RunContentExecutor executor) {
    }
  }
}
