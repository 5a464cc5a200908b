package org.jetbrains.plugins.ruby.ruby.lang.rename;

import com.intellij.psi.PsiElement;
import com.intellij.refactoring.rename.RenamePsiElementProcessor;

/**
 * A rename processor that renames, along with an element it accepts, the elements tied to it
 * (a route's symbol, a channel's client file...).
 */
public abstract class RenameProcessor extends RenamePsiElementProcessor {
  /**
   * This is redeclared abstract so that each subclass must state which elements it accepts.
   */
  @Override
  public abstract boolean canProcessElement(PsiElement element);
}
