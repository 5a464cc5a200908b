/*
 * Excludes Gemfiles from runnable scripts: a file is runnable unless it is a Ruby file that
 * BundlerUtil recognises as a Gemfile.
 */
package org.jetbrains.plugins.ruby.gem.bundler;

import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.gem.util.BundlerUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RunnableScriptFilter;

public class GemfileRunnableScriptFilter implements RunnableScriptFilter {
  @Override
  public boolean isRunnableScript(final PsiFile script, @NotNull final Module module) {
    return !(script instanceof RFile) || !BundlerUtil.isGemfile(script);
  }
}
