/*
 * Static helpers that decide whether an element is a direct statement of an RCompoundStatement,
 * looking only one level up, from either a PSI element or an AST node.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.blocks;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;

public class RCompoundStatementNavigator {
  /**
   * Private constructor: the class only holds static methods.
   */
  private RCompoundStatementNavigator() {
  }

  /**
   * The compound statement that the element is a statement of.
   */
  @Nullable
  public static RCompoundStatement getByPsiElement(@Nullable final PsiElement element) {
    // A null element, or any element whose parent is not a compound statement, gives null; an
    // expression nested inside a statement therefore does not count.
    final PsiElement parent = element != null ? element.getParent() : null;
    return parent instanceof RCompoundStatement ? (RCompoundStatement)parent : null;
  }

  public static boolean isStatement(@Nullable final PsiElement element) {
    return getByPsiElement(element) != null;
  }

  public static boolean isStatementNode(@Nullable final ASTNode node) {
    final ASTNode parent = node != null ? node.getTreeParent() : null;
    // Same one-level parent test done on the AST, deciding by the PSI element of the parent node.
    return parent != null && parent.getPsi() instanceof RCompoundStatement;
  }
}
