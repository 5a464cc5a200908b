// Stand-in for the host platform's com.intellij.ui.treeStructure.Tree.
package com.intellij.ui.treeStructure;

public class Tree {
}
