/*
 * Static helper that finds the superclass clause containing an element.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.classes;

import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names.RSuperClass;

public class RSuperClassNavigator {
  private RSuperClassNavigator() {
  }

  /**
   * The superclass clause (&lt; Base) that holds the element.
   */
  @Nullable
  public static RSuperClass getByPsiElement(@Nullable final PsiElement element) {
    // strict is false, so an RSuperClass passed in is returned itself; otherwise the nearest
    // RSuperClass ancestor at any depth is returned, and a null element gives null.
    return PsiTreeUtil.getParentOfType(element, RSuperClass.class, false);
  }
}
