package org.jetbrains.plugins.ruby.ruby.actions.providers.actions;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.module.Module;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Marks the Run Anything providers that complete Ruby tool commands (bundler, generators).
 */
public interface RubyActionCompletionProvider {
  /**
   * @return the module of the Run Anything context, or null when the context names none
   */
  @Nullable
  static Module fetchModule(@NotNull DataContext dataContext) {
    // Reads only the module key, with no fallback to the project, so callers must handle null when
    // the context names no module.
    return LangDataKeys.MODULE.getData(dataContext);
  }
}
