// Stand-in for the host platform's com.intellij.ide.util.treeView.smartTree.TreeAction.
package com.intellij.ide.util.treeView.smartTree;

/** A toolbar action of the structure view, found by name. */
public interface TreeAction {
  ActionPresentation getPresentation();

  String getName();
}
