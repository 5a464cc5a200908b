// Stand-in for the host platform's com.intellij.ide.util.treeView.smartTree.Sorter.
package com.intellij.ide.util.treeView.smartTree;

public class Sorter {
}
