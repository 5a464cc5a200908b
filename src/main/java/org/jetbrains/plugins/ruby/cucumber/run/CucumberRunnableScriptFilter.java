/*
 * Treats a script as runnable unless its name without extension ends with _steps and it also looks
 * like a step definition file. For example, a login_steps.rb recognised as step definitions is
 * excluded, while login.rb passes.
 */
package org.jetbrains.plugins.ruby.cucumber.run;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.cucumber.CucumberUtil;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RunnableScriptFilter;

public class CucumberRunnableScriptFilter implements RunnableScriptFilter {
  @Override
  public boolean isRunnableScript(PsiFile script, @NotNull Module module) {
    VirtualFile file = script.getVirtualFile();
    // A script with no virtual file is never runnable.
    return file != null &&
           (!file.getNameWithoutExtension().endsWith("_steps") || !CucumberUtil.isStepDefinitionLikeFile(file));
  }
}
