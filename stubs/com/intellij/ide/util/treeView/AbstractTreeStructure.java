// Stand-in for the host platform's com.intellij.ide.util.treeView.AbstractTreeStructure.
package com.intellij.ide.util.treeView;

public class AbstractTreeStructure {
}
