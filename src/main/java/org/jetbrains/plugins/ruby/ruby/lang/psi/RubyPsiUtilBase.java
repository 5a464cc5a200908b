/*
 * Static PSI helpers for Ruby code: reading an element's project under a read action, extracting a
 * plain text value from literal-like elements, swapping one element's AST node for another inside
 * the parent, and finding the nearest enclosing valid namespace. The constructor is protected so
 * that the class can be extended with more helpers.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.RNamespace;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RGroupedExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.RAssocKey;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RFName;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RPseudoConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RVariable;

public class RubyPsiUtilBase {
  protected static final Logger LOG = Logger.getInstance(RubyPsiUtilBase.class);
  /**
   * Set on an expression built for a selection that cuts through an AST node: the element that
   * really stands in the tree there and the selected range.
   */
  public static final Key<Pair<RPsiElement, TextRange>> SELECTION_BREAKS_AST_NODE = Key.create("SELECTION_BREAKS_AST_NODE");

  protected RubyPsiUtilBase() {
  }

  @Nullable
  @Contract(value = "!null -> !null", pure = true)
  public static Project getProject(@Nullable PsiElement element) {
    if (element == null) {
      return null;
    }
    // ReadAction.compute makes the project lookup run while holding a read lock.
    return ReadAction.compute(() -> element.getProject());
  }

  /**
   * Gives literal content, a symbol's value, a method's name, or raw text for pseudo-constants,
   * names, variables and association keys. Grouped expressions unwrap recursively, so the text for
   * ((:a)) is the symbol value of :a. Any other element gives null.
   */
  @Nullable
  public static String getElementText(@NotNull final PsiElement element) {
    // Only strings without substitutions take this branch; an interpolated string goes on to the
    // later checks.
    if (element instanceof RStringLiteral && !((RStringLiteral) element).hasExpressionSubstitutions()) {
      return ((RStringLiteral) element).getContent();
    } else if (element instanceof RLiteral) {
      return ((RLiteral) element).getContent();
    } else if (element instanceof RPseudoConstant) {
      return element.getText();
    } else if (element instanceof RSymbol) {
      return ((RSymbol) element).getValue();
    } else if (element instanceof RMethod) {
      return ((RMethod) element).getName();
    } else if (element instanceof RFName) {
      return element.getText();
    } else if (element instanceof RVariable) {
      return element.getText();
    } else if (element instanceof RAssocKey) {
      return element.getText();
    } else if (element instanceof RGroupedExpression) {
      // A grouping with no inner expression gives null.
      return ObjectUtils.doIfNotNull(((RGroupedExpression)element).getExpression(), RubyPsiUtilBase::getElementText);
    }
    return null;
  }

  /**
   * Replaces the node at AST level through the parent's node. The old element must have a parent,
   * and both elements must have AST nodes.
   */
  public static void replaceInParent(@NotNull PsiElement oldElement, @NotNull PsiElement newElement) {
    final PsiElement psiParent = oldElement.getParent();
    LOG.assertTrue(psiParent != null);

    final ASTNode parentNode = psiParent.getNode();
    LOG.assertTrue(parentNode != null);

    final ASTNode oldNode = oldElement.getNode();
    LOG.assertTrue(oldNode != null);

    final ASTNode newElementNode = newElement.getNode();
    LOG.assertTrue(newElementNode != null);

    parentNode.replaceChild(oldNode, newElementNode);
  }

  /**
   * Returns the nearest ancestor RNamespace whose isValidNamespace is true, or null once no such
   * ancestor is left.
   */
  @Nullable
  public static RNamespace getParentNamespace(PsiElement element) {
    do {
      // Each pass starts from the namespace found in the previous pass, so the search climbs
      // strictly upward past invalid namespaces.
      element = PsiTreeUtil.getStubOrPsiParentOfType(element, RNamespace.class);
      if (element == null) {
        return null;
      }
    } while (!((RNamespace)element).isValidNamespace());
    return (RNamespace)element;
  }
}
