/*
 * Finds the Ruby injection tag that directly encloses a PSI element.
 */
package org.jetbrains.plugins.ruby.erb.psi.impl;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.erb.psi.ERbRubyInjectionTag;

public class ERbRubyInjectionTagNavigator {

  private ERbRubyInjectionTagNavigator() {

  }

  @Nullable
  public static ERbRubyInjectionTag getByPsiElement(@NotNull final PsiElement element) {
    // Only the immediate parent is checked; a tag further up the tree is not found and null is
    // returned.
    PsiElement parent = element.getParent();
    return parent instanceof ERbRubyInjectionTag ? ((ERbRubyInjectionTag)parent) : null;
  }
}
