package org.jetbrains.plugins.ruby.ruby.run;

import com.intellij.execution.configurations.GeneralCommandLine;

import org.jetbrains.annotations.NotNull;

/**
 * Preprocesses a ruby command line while it is being constructed.
 */
public interface CmdlinePreprocessor {
  /**
   * Called while the command line is still being built, so it may add to or change it in place.
   */
  void preprocess(@NotNull GeneralCommandLine commandLine);
}
