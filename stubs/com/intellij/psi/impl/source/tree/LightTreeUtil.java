// Stand-in for the host platform's com.intellij.psi.impl.source.tree.LightTreeUtil.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.LighterAST;
import com.intellij.lang.LighterASTNode;
import com.intellij.psi.tree.TokenSet;

/** Helpers over light syntax trees. */
public final class LightTreeUtil {
  private LightTreeUtil() {
  }

  /** The node's text, leaving out the parts under nodes of the skipped types (none when skipTypes is null). */
  public static String toFilteredString(LighterAST tree, LighterASTNode node, TokenSet skipTypes) {
    StringBuilder text = new StringBuilder();
    appendFiltered(tree, node, skipTypes, text);
    return text.toString();
  }

  private static void appendFiltered(LighterAST tree, LighterASTNode node, TokenSet skipTypes, StringBuilder text) {
    if (skipTypes != null && skipTypes.contains(node.getTokenType())) return;
    java.util.List<LighterASTNode> children = tree.getChildren(node);
    if (children.isEmpty() || skipTypes == null) {
      text.append(tree.getText(), node.getStartOffset(), node.getEndOffset());
      return;
    }
    for (LighterASTNode child : children) appendFiltered(tree, child, skipTypes, text);
  }
}
