// Stand-in for the host platform's com.intellij.psi.tree.CustomLanguageASTComparator.
package com.intellij.psi.tree;

import com.intellij.lang.ASTNode;
import com.intellij.lang.LighterASTNode;
import com.intellij.util.ThreeState;
import com.intellij.util.diff.FlyweightCapableTreeStructure;

/**
 * Tells incremental reparsing whether an old node and a newly parsed one are the same.
 */
public interface CustomLanguageASTComparator {
  ThreeState compareAST(ASTNode oldNode, LighterASTNode newNode, FlyweightCapableTreeStructure<LighterASTNode> structure);
}
