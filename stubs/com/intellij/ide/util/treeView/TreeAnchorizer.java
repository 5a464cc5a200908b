// Stand-in for the host platform's com.intellij.ide.util.treeView.TreeAnchorizer.
package com.intellij.ide.util.treeView;

public class TreeAnchorizer {
}
