/*
 * Inserts a Ruby statement into a compound statement inside HAML so that it sits on its own line
 * as an indented "- " code line. It edits the AST directly, adding a newline, then the element,
 * then the copied indent and the "- " prefix around it.
 */
package org.jetbrains.plugins.haml.ruby.psi;

import com.intellij.lang.ASTFactory;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.haml.psi.HAMLTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;

public class HAMLRubyUtil {

  @Nullable
  public static PsiElement addRubyStatement(@NotNull RCompoundStatement compoundStatement, @NotNull PsiElement element, @Nullable PsiElement anchor, boolean before) {

    // With no anchor, the statement goes before the first child or after the last child.
    if (anchor == null) {
      anchor = before ? compoundStatement.getFirstChild() : compoundStatement.getLastChild();
    }

    final ASTNode parent = compoundStatement.getNode();
    ASTNode indentElement;
    // Walks back from the anchor to the first node of its line, which is the node whose previous
    // sibling ends with a newline or that has no previous sibling.
    for (indentElement = anchor.getNode();; indentElement = indentElement.getTreePrev()) {
      if (indentElement.getTreePrev() == null || indentElement.getTreePrev().getText().endsWith("\n")) {
        break;
      }
    }

    ASTNode lastNodeInParent = indentElement;

    // After-insertion targets the anchor's next sibling, while before-insertion targets the start
    // of the anchor's line.
    if (!before) {
      lastNodeInParent = anchor.getNode().getTreeNext();
    }

    parent.addChild(ASTFactory.whitespace("\n"), lastNodeInParent);

    // If the anchor does not end with a newline, the result is anchor, "\n", element; otherwise it
    // is anchor, element, "\n".
    ASTNode node = !before && !anchor.getText().endsWith("\n") ? lastNodeInParent :
                   lastNodeInParent != null ? lastNodeInParent.getTreePrev() : parent.getLastChildNode();

    parent.addChild(element.getNode(), node);

    // The node just before the old insertion point is now the inserted element, so the indent and
    // "- " both land in front of it.
    node =  node != null ? node.getTreePrev() : parent.getLastChildNode();
    if (indentElement.getElementType() == HAMLTokenTypes.INDENT) {
      parent.addChild(indentElement.copyElement(), node);
    }
    parent.addChild(ASTFactory.whitespace("- "), node);

    return node.getPsi();
  }
}
