package org.jetbrains.plugins.ruby.ruby.lang.psi.visitors;

import com.intellij.psi.PsiElement;

/**
 * Ruby visitor that walks the whole subtree: an element that no visit method handles has its
 * children visited in turn.
 */
public class RubyRecursiveElementVisitor extends RubyElementVisitor {
  /**
   * Without this override the walk stops at the first element that no visit method handles.
   */
  @Override
  public void visitElement(final PsiElement element) {
    element.acceptChildren(this);
  }
}
