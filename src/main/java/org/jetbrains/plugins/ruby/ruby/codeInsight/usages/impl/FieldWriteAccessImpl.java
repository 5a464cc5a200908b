/*
 * Records a write to a field reached through a reference; the written field element is stored at
 * construction and returned unchanged, while the base class supplies the reference itself.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.usages.impl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.FieldWriteAccess;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RReference;

public class FieldWriteAccessImpl extends AbstractReferenceAccess implements FieldWriteAccess {
  @NotNull
  private final RPsiElement myValue;

  public FieldWriteAccessImpl(@NotNull RPsiElement usage, @NotNull RPsiElement value, @NotNull RReference reference) {
    super(usage, reference);
    myValue = value;
  }

  @NotNull
  @Override
  public RPsiElement getField() {
    return myValue;
  }
}
