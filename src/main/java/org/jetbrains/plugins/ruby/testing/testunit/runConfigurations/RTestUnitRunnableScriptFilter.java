/*
 * Tells the generic Ruby script runner whether a file may run as a plain script. It refuses only
 * Ruby files whose name is a valid test-unit file name and that hold test-case-like classes or
 * top-level minitest example groups.
 */
package org.jetbrains.plugins.ruby.testing.testunit.runConfigurations;

import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RunnableScriptFilter;
import org.jetbrains.plugins.ruby.testing.testunit.RTestUnitUtil;

public class RTestUnitRunnableScriptFilter implements RunnableScriptFilter {
  @Override
  public boolean isRunnableScript(final PsiFile scriptFile, @NotNull final Module module) {
    // Because && binds tighter than ||, this reads as: not RFile, or invalid name, or (no
    // test-case classes and no minitest groups).
    return !(scriptFile instanceof RFile) ||
           !TestUnitUtil.isFileWithValidTestUnitFileName(scriptFile.getContainingFile().getVirtualFile()) ||
           !RTestUnitUtil.containsTestCaseLikeClasses((RFile)scriptFile) &&
           !RTestUnitUtil.containsToplevelMinitestExampleGroups((RFile)scriptFile);
  }
}
