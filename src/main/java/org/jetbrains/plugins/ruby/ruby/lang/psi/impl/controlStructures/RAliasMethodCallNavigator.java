/*
 * Maps an element back to the alias_method call in which it is the first argument.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.methodCall.RCallNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypes;

public class RAliasMethodCallNavigator {
  /**
   * Holds static helpers only and cannot be instantiated.
   */
  private RAliasMethodCallNavigator() {
  }

  /**
   * The alias_method call whose first argument (the new name) is the element.
   */
  @Nullable
  public static RCall getAliasMethodCallByNewName(@Nullable final PsiElement element) {
    final RCall call = RCallNavigator.getByFirstRArgument(element);
    // A call that is found but is not of the ALIAS_METHOD_CALL type yields null, so callers get
    // either an alias_method call or nothing.
    return call != null && RubyPsiUtil.isCallOfType(call, RubyCallTypes.ALIAS_METHOD_CALL) ? call : null;
  }
}
