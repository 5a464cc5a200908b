/*
 * Gives instance-private access to code in ActiveSupport test closure blocks inside Test::Unit
 * test case classes. The checks run in order: covering Ruby element, enclosing class, closure
 * block, Test::Unit file, and descent from a unit test case. The first one that fails returns
 * null, so this provider adds no context.
 */
package org.jetbrains.plugins.ruby.testing.testunit.codeinsight;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.RubySymbolProviderBase;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.testing.testunit.RTestUnitUtil;
import org.jetbrains.plugins.ruby.testing.testunit.runConfigurations.TestUnitUtil;

public class TestUnitSymbolProvider extends RubySymbolProviderBase {
  @Override
  public Context getAccessContext(@NotNull final PsiElement element) {
    final RPsiElement rPsiElement = RubyPsiUtil.getCoveringRPsiElement(element);
    if (rPsiElement == null) {
      return null;
    }

    // Unit test methods can be invoked only inside a test case subclass.
    RClass testClass = RubyPsiUtil.getContainingRClass(rPsiElement);
    if(testClass == null) {
      return null;
    }

    if (!TestUnitUtil.isInActiveSupportTestClosureBlock(element)) {
      // Only closure blocks can be context for unit test methods
      return null;
    }

    final VirtualFile file = RubyPsiUtil.getVirtualFileFromElement(rPsiElement);
    // The file check runs after the cheaper PSI checks and uses the element's project.
    if (!TestUnitUtil.isTestUnitFile(rPsiElement.getProject(), file)) {
      return null;
    }

    RClass rClass = RubyPsiUtil.getContainingRClass(element);
    // Only classes descending from a unit test case give instance context; other classes with
    // closure blocks give none.
    if (rClass != null && RTestUnitUtil.isUnitTestCaseDescendant(rClass)) {
      return Context.INSTANCE_PRIVATE;
    }

    return null;
  }
}
