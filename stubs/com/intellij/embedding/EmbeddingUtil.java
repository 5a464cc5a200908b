// Stand-in for the host platform's com.intellij.embedding.EmbeddingUtil.
package com.intellij.embedding;

import com.intellij.lang.ASTNode;

/** Helpers for code embedded in an indentation-based template. */
public final class EmbeddingUtil {
  private EmbeddingUtil() {
  }

  /** The indent of the line on which the node starts: the spaces and tabs from the line start. */
  public static int calcBaseIndent(ASTNode node) {
    ASTNode root = node;
    while (root.getTreeParent() != null) root = root.getTreeParent();
    CharSequence text = root.getChars();
    int offset = node.getStartOffset();
    int lineStart = offset;
    while (lineStart > 0 && text.charAt(lineStart - 1) != '\n') lineStart--;
    int indent = 0;
    while (lineStart + indent < text.length() && (text.charAt(lineStart + indent) == ' ' || text.charAt(lineStart + indent) == '\t')) {
      indent++;
    }
    return indent;
  }
}
