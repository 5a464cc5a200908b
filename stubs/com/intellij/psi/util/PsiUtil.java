// Stand-in for the host platform's com.intellij.psi.util.PsiUtil (Java PSI helpers).
package com.intellij.psi.util;

import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiModifier;
import com.intellij.psi.PsiModifierList;

/** Helpers over Java PSI. */
public final class PsiUtil {
  public static final int ACCESS_LEVEL_PUBLIC = 4;
  public static final int ACCESS_LEVEL_PROTECTED = 3;
  public static final int ACCESS_LEVEL_PACKAGE_LOCAL = 2;
  public static final int ACCESS_LEVEL_PRIVATE = 1;

  private PsiUtil() {
  }

  public static int getAccessLevel(PsiModifierList modifierList) {
    if (modifierList.hasModifierProperty(PsiModifier.PRIVATE)) return ACCESS_LEVEL_PRIVATE;
    if (modifierList.hasModifierProperty(PsiModifier.PACKAGE_LOCAL)) return ACCESS_LEVEL_PACKAGE_LOCAL;
    if (modifierList.hasModifierProperty(PsiModifier.PROTECTED)) return ACCESS_LEVEL_PROTECTED;
    return ACCESS_LEVEL_PUBLIC;
  }

  /** A method can be overridden unless it is a constructor, static, final or private, or its class is final. */
  public static boolean canBeOverridden(PsiMethod method) {
    PsiClass parentClass = method.getContainingClass();
    // A method of an anonymous class counts as overridable in this stub, unlike the platform,
    // which says it is not.
    return parentClass != null && !method.isConstructor() && !method.hasModifierProperty(PsiModifier.STATIC) &&
           !method.hasModifierProperty(PsiModifier.FINAL) && !method.hasModifierProperty(PsiModifier.PRIVATE) &&
           !parentClass.hasModifierProperty(PsiModifier.FINAL);
  }
}
