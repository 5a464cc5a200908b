// Stand-in for the host platform's com.intellij.ide.util.treeView.smartTree.Filter.
package com.intellij.ide.util.treeView.smartTree;

public interface Filter<T> {
}
