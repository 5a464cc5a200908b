// Stand-in for the host platform's com.intellij.ide.util.treeView.AbstractTreeBuilder.
package com.intellij.ide.util.treeView;

public class AbstractTreeBuilder {
}
