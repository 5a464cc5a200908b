/*
 * Base access record that keeps the usage's PSI element; getElement is final, so every subclass
 * returns the element passed to this constructor.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.usages.impl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.Access;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

public class AccessImpl implements Access {
  @NotNull
  private final RPsiElement myElement;

  public AccessImpl(@NotNull RPsiElement element) {
    myElement = element;
  }

  @Override
  @NotNull
  public final RPsiElement getElement() {
    return myElement;
  }
}
