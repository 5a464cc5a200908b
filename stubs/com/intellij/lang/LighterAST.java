// Stand-in for the host platform's com.intellij.lang.LighterAST.
package com.intellij.lang;

import java.util.List;

/** A light syntax tree over a text: its nodes are reached from the root through parents and children. */
public abstract class LighterAST {
  public abstract CharSequence getText();

  public abstract LighterASTNode getRoot();

  /** The node's parent, or null for the root. */
  public abstract LighterASTNode getParent(LighterASTNode node);

  /** The node's children in text order; empty for a leaf. */
  public abstract List<LighterASTNode> getChildren(LighterASTNode parent);
}
