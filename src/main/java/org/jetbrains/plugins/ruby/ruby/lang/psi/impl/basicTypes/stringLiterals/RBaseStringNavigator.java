package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals;

import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RBaseString;

public class RBaseStringNavigator {
  private RBaseStringNavigator() {
  }

  /**
   * The string literal that the element is a part of (the element itself included).
   */
  @Nullable
  public static RBaseString getByPsiElement(@Nullable final PsiElement element) {
    // Not strict: a string literal passed in returns itself. Null when the element is null or not
    // inside a string literal.
    return PsiTreeUtil.getParentOfType(element, RBaseString.class, false);
  }
}
