// Stand-in for the host platform's com.intellij.ide.util.treeView.smartTree.Group.
package com.intellij.ide.util.treeView.smartTree;

public class Group {
}
