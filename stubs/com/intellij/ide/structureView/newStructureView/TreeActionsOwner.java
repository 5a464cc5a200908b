// Stand-in for the host platform's com.intellij.ide.structureView.newStructureView.TreeActionsOwner.
package com.intellij.ide.structureView.newStructureView;

public class TreeActionsOwner {
}
