// Stand-in for the host platform's com.intellij.psi.impl.DebugUtil.
package com.intellij.psi.impl;

import com.intellij.lang.ASTNode;

/** Helpers for debugging: a pause, and a dump of a tree. */
public final class DebugUtil {
  private DebugUtil() {
  }

  public static void sleep(long millis) {
    try {
      Thread.sleep(millis);
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }

  private static void dump(ASTNode node, int indent, boolean skipWhitespaces, StringBuilder sb) {
    if (skipWhitespaces && node.getPsi() instanceof com.intellij.psi.PsiWhiteSpace) return;
    sb.append("  ".repeat(indent)).append(node).append('\n');
    for (ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) {
      dump(child, indent + 1, skipWhitespaces, sb);
    }
  }
}
