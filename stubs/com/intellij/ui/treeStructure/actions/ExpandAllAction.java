// Stand-in for the host platform's com.intellij.ui.treeStructure.actions.ExpandAllAction.
package com.intellij.ui.treeStructure.actions;

public class ExpandAllAction {
}
