// Stand-in for the host platform's com.intellij.psi.impl.PsiImplUtil (Java PSI helpers).
package com.intellij.psi.impl;

import com.intellij.psi.PsiModifierList;
import com.intellij.psi.PsiModifierListOwner;

/** Helpers over Java PSI. */
public final class PsiImplUtil {
  private PsiImplUtil() {
  }

  public static boolean isDeprecatedByAnnotation(PsiModifierListOwner owner) {
    PsiModifierList modifierList = owner.getModifierList();
    return modifierList != null && modifierList.findAnnotation("java.lang.Deprecated") != null;
  }
}
