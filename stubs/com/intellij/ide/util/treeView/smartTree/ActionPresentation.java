// Stand-in for the host platform's com.intellij.ide.util.treeView.smartTree.ActionPresentation.
package com.intellij.ide.util.treeView.smartTree;

public class ActionPresentation {
}
