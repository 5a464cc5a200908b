/*
 * Gives the platform an early answer during incremental reparse by comparing the NAME child of the
 * old tree node with the NAME child of the new light node. If the name texts differ, it reports
 * NO, meaning the nodes are different. In every other case it returns UNSURE, which leaves the
 * decision to the generic tree comparison.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser;

import com.intellij.lang.ASTNode;
import com.intellij.lang.LighterASTNode;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.tree.CustomLanguageASTComparator;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.ThreeState;
import com.intellij.util.diff.FlyweightCapableTreeStructure;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RubyASTComparator implements CustomLanguageASTComparator {
  @NotNull
  @Override
  public ThreeState compareAST(@NotNull final ASTNode oldNode, @NotNull final LighterASTNode newNode,
                               @NotNull final FlyweightCapableTreeStructure<LighterASTNode> structure) {
    final ASTNode oldNameNode = oldNode.findChildByType(RubyElementTypes.NAME);
    // An old node without a NAME child has nothing to compare, so no verdict is given.
    if (oldNameNode == null) return ThreeState.UNSURE;

    final Ref<LighterASTNode[]> newChildren = Ref.create();
    // Only the first count entries of the filled array are valid, and the helper scans just those.
    final int count = structure.getChildren(newNode, newChildren);
    final LighterASTNode newNameNode = getChildLighterNode(newChildren.get(), count, TokenSet.create(RubyElementTypes.NAME));

    // Example: old name "foo" and new name "bar" gives NO. An equal name, or a new node with no
    // NAME child, falls through to UNSURE.
    if (newNameNode != null && !StringUtil.equals(structure.toString(newNameNode), oldNameNode.getChars())) {
      assert !structure.toString(newNameNode).toString().equals(oldNameNode.getText());
      return ThreeState.NO;
    }

    return ThreeState.UNSURE;
  }

  @Nullable
  private static LighterASTNode getChildLighterNode(@NotNull final LighterASTNode[] children, final int count, @NotNull final TokenSet nodeBits) {
    // Returns the first non-null child whose type is in the set, or null if no child matches.
    for (int i = 0; i < count; i++) {
      final LighterASTNode child = children[i];
      if (child != null) {
        final IElementType type = child.getTokenType();
        if (nodeBits.contains(type)) return child;
      }
    }

    return null;
  }
}
