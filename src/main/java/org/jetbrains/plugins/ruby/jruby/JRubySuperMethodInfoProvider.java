/*
 * Describes Java super methods of Ruby methods. An abstract Java method gets the
 * implementing-method gutter icon, and any other target gets no icon. The location description is
 * the containing class's qualified name, or null for non-methods and for methods without a
 * containing class.
 */
package org.jetbrains.plugins.ruby.jruby;

import com.intellij.icons.AllIcons;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiModifier;

import javax.swing.Icon;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.RubySuperMethodInfoProvider;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;

public class JRubySuperMethodInfoProvider implements RubySuperMethodInfoProvider {
  @Override
  @Nullable
  public Icon getSuperMethodIcon(RMethod inheritedMethod, PsiElement superMethod) {
    if (superMethod instanceof PsiMethod) {
      PsiMethod method = (PsiMethod) superMethod;
      return method.hasModifierProperty(PsiModifier.ABSTRACT) ? AllIcons.Gutter.ImplementingMethod : null;
    }
    return null;
  }

  @Override
  @Nullable
  public String getLocationDescription(PsiElement element) {
    if (element instanceof PsiMethod) {
      PsiMethod method = (PsiMethod) element;
      PsiClass containingClass = method.getContainingClass();
      return containingClass != null ? containingClass.getQualifiedName() : null;
    }
    return null;
  }
}
