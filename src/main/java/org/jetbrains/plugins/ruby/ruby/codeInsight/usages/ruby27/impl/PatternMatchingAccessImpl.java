/*
 * Represents an access made in a pattern-matching case: the element goes to AccessImpl, and the
 * enclosing RWhenCase serves as the scope. No value or type is recorded, so getValue and getType
 * always yield null, and callers must handle both being absent.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.usages.ruby27.impl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.impl.AccessImpl;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.ruby27.PatternMatchingAccess;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RWhenCase;

public class PatternMatchingAccessImpl extends AccessImpl implements PatternMatchingAccess {

  /**
   * Returned by getScope; it is non-null and set only in the constructor.
   */
  @NotNull
  private final RWhenCase myWhenCase;

  public PatternMatchingAccessImpl(@NotNull RPsiElement element, @NotNull RWhenCase whenCase) {
    super(element);
    myWhenCase = whenCase;
  }

  @Nullable
  @Override
  public RPsiElement getValue() {
    return null;
  }

  @Nullable
  @Override
  public RType getType() {
    return null;
  }

  @NotNull
  @Override
  public RPsiElement getScope() {
    return myWhenCase;
  }
}
