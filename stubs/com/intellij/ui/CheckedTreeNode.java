// Stand-in for the host platform's com.intellij.ui.CheckedTreeNode.
package com.intellij.ui;

public class CheckedTreeNode {
}
