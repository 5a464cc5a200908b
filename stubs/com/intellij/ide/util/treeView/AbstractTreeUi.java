// Stand-in for the host platform's com.intellij.ide.util.treeView.AbstractTreeUi.
package com.intellij.ide.util.treeView;

public class AbstractTreeUi {
}
