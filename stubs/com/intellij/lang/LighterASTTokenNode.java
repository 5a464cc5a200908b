// Stand-in for the host platform's com.intellij.lang.LighterASTTokenNode.
package com.intellij.lang;

/** A leaf of a light syntax tree: one token. */
public interface LighterASTTokenNode extends LighterASTNode {
  CharSequence getText();
}
