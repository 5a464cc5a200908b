package org.jetbrains.plugins.ruby.ruby.lang.psi.variables;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * The name of a method in its definition or in alias/undef (foo, foo=, +, []).
 */
public interface RFName extends RPsiElement, PsiNamedElement {
  /**
   * Renames the element, as {@link #setName(String)}.
   */
  default PsiElement setName_2(@NotNull final String newName) throws IncorrectOperationException {
    // Same contract as setName, including the IncorrectOperationException when a name is refused.
    return setName(newName);
  }
}
