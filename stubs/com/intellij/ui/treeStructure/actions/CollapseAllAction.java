// Stand-in for the host platform's com.intellij.ui.treeStructure.actions.CollapseAllAction.
package com.intellij.ui.treeStructure.actions;

public class CollapseAllAction {
}
