/*
 * Answers true for elements whose rename should be blocked: ActiveRecord attribute symbol
 * elements, and timestamps calls made inside a create_table block.
 */
package org.jetbrains.plugins.ruby.rails.refactoring.rename;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.codeInsight.symbols.v2.RailsActiveRecordAttributeSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;

public final class RailsVetoRenameCondition implements Condition<PsiElement> {

  @Override
  public boolean value(PsiElement element) {
    if (element instanceof RailsActiveRecordAttributeSymbol.MyPsiElement) {
      return true;
    }

    // Any other element is blocked only when it is a timestamps call whose enclosing block call is
    // create_table.
    return isCreateTableTimestampsCall(element);
  }

  private static boolean isCreateTableTimestampsCall(@Nullable PsiElement element) {
    final RBlockCall parentBlockCall = RubyPsiUtil.getContainingRBlockCall(element);
    // An element outside a create_table block is never blocked by this check.
    if (!RubyPsiUtil.isCallWithCommand(parentBlockCall, "create_table")) {
      return false;
    }

    return RubyPsiUtil.isCallWithCommand(element, "timestamps");
  }
}
