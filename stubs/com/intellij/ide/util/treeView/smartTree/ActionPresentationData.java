// Stand-in for the host platform's com.intellij.ide.util.treeView.smartTree.ActionPresentationData.
package com.intellij.ide.util.treeView.smartTree;

public class ActionPresentationData {
}
