/*
 * Records a constant reached through a reference such as A::B and keeps the value element.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.usages.impl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.ConstantAccess;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;

public class ConstantAccessImpl extends AbstractReferenceAccess implements ConstantAccess {
  private final RPsiElement myValue;

  public ConstantAccessImpl(@NotNull RPsiElement usage, @NotNull RPsiElement value, @NotNull RReference reference) {
    super(usage, reference);
    myValue = value;
  }

  @Override
  @NotNull
  public RConstant getConstant() {
    // The value is stored as a plain RPsiElement and cast here, so the constructor must receive an
    // RConstant or this throws ClassCastException.
    return (RConstant)myValue;
  }
}
