package org.jetbrains.plugins.ruby.ruby.run.configuration;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;

/**
 * Says whether a file of a Ruby module may be run as a plain script; any filter saying no stops the
 * script configuration from being offered.
 */
public interface RunnableScriptFilter {
  /**
   * Filters are registered in plugin descriptors under this name.
   */
  ExtensionPointName<RunnableScriptFilter> EP_NAME = ExtensionPointName.create("org.jetbrains.plugins.ruby.runnableScriptFilter");

  /**
   * Returning false for the file stops the script configuration from being offered for it.
   */
  boolean isRunnableScript(PsiFile script, @NotNull Module module);
}
