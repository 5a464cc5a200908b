/*
 * Answers true for a Ruby method that reports itself as a constructor and for any numbered
 * parameter; every other element, including ordinary methods, gets false.
 */
package org.jetbrains.plugins.ruby.ruby.lang.rename;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;

import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RNumberedParameter;

public class RubyVetoRenameCondition implements Condition<PsiElement> {
  @Override
  public boolean value(PsiElement element) {
    if (element instanceof RMethod) {
      final RMethod rMethod = (RMethod) element;
      if (rMethod.isConstructor()) return true;
    }
    if (element instanceof RNumberedParameter) {
      return true;
    }
    return false;
  }
}
