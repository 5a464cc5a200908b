/*
 * Acts as a Java modifier list for a wrapped Ruby element and reports no modifiers and no
 * annotations. Every query answers false, null or an empty array, and any attempt to change a
 * modifier or add an annotation throws UnsupportedOperationException.
 */
package org.jetbrains.plugins.ruby.jruby.psi;

import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiModifierList;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

public class RubyPsiModifierList extends RubyPsiElementWrapper implements PsiModifierList {

  public RubyPsiModifierList(RPsiElement eRClass) {
    super(eRClass);
  }

  @Override
  public boolean hasModifierProperty(@NotNull @NonNls String name) {
    // False even for visibility names; RubyPsiMethodWrapper.hasModifierProperty answers visibility
    // by itself.
    return false;
  }

  @Override
  public boolean hasExplicitModifier(@NotNull @NonNls String name) {
    return false;
  }

  @Override
  public void setModifierProperty(@NotNull @NonNls String name, boolean value) throws IncorrectOperationException {
    throw new UnsupportedOperationException();
  }

  @Override
  public void checkSetModifierProperty(@NotNull @NonNls String name, boolean value) throws IncorrectOperationException {
    throw new UnsupportedOperationException();
  }

  @NotNull
  @Override
  public PsiAnnotation[] getAnnotations() {
    return PsiAnnotation.EMPTY_ARRAY;
  }

  @Override
  public PsiAnnotation findAnnotation(@NotNull @NonNls String qualifiedName) {
    return null;
  }

  @NotNull
  @Override
  public PsiAnnotation addAnnotation(@NotNull @NonNls String qualifiedName) {
    throw new UnsupportedOperationException("Method addAnnotation is not yet implemented in " + this.getClass().getName());
  }

  @NotNull
  @Override
  public PsiAnnotation[] getApplicableAnnotations() {
    // The same empty array as getAnnotations.
    return getAnnotations();
  }
}
