// Stand-in for the host platform's com.intellij.ide.util.treeView.smartTree.NodeProvider.
package com.intellij.ide.util.treeView.smartTree;

import java.util.Collection;

/** Adds nodes (such as inherited members) under a structure tree node when its action is on. */
public interface NodeProvider<T extends TreeElement> extends TreeAction {
  Collection<T> provideNodes(TreeElement node);
}
