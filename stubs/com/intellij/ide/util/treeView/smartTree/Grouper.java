// Stand-in for the host platform's com.intellij.ide.util.treeView.smartTree.Grouper.
package com.intellij.ide.util.treeView.smartTree;

public interface Grouper {
}
