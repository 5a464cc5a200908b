// Stand-in for the host platform's com.intellij.ide.util.treeView.smartTree.TreeElement.
package com.intellij.ide.util.treeView.smartTree;

public class TreeElement {
}
