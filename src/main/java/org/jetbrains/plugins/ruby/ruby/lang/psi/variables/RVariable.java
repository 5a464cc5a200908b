package org.jetbrains.plugins.ruby.ruby.lang.psi.variables;

import com.intellij.psi.PsiNamedElement;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * A variable occurrence: constant, global, instance or class variable.
 */
public interface RVariable extends RPsiElement, PsiNamedElement {
  /**
   * True if this occurrence declares the variable (it is assigned first here).
   */
  boolean isDeclaration();
}
