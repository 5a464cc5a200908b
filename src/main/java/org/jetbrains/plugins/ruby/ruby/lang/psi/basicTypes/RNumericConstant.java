/*
 * Declares a Ruby literal that also exposes an optional modifier element through getModifier.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RLiteral;

/**
 * Literal int, float, rational, complex
 */
public interface RNumericConstant extends RLiteral {
  @Nullable
  PsiElement getModifier();
}
