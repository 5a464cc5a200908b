// Stand-in for the host platform's com.intellij.psi.tree.ILeafElementType.
package com.intellij.psi.tree;

import com.intellij.lang.ASTNode;

/**
 * A token type that creates its own leaf nodes.
 */
public interface ILeafElementType {
  ASTNode createLeafNode(CharSequence leafText);
}
