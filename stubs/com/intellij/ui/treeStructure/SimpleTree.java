// Stand-in for the host platform's com.intellij.ui.treeStructure.SimpleTree.
package com.intellij.ui.treeStructure;

public class SimpleTree {
}
