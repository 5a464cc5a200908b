// Stand-in for the host platform's com.intellij.ide.util.InheritedMembersNodeProvider.
package com.intellij.ide.util;

import com.intellij.ide.util.treeView.smartTree.ActionPresentation;
import com.intellij.ide.util.treeView.smartTree.ActionPresentationData;
import com.intellij.ide.util.treeView.smartTree.NodeProvider;
import com.intellij.ide.util.treeView.smartTree.TreeElement;

/** Adds a class's inherited members to its node in the structure view, when "Show Inherited" is on. */
public abstract class InheritedMembersNodeProvider<T extends TreeElement> implements NodeProvider<T> {
  public static final String ID = "SHOW_INHERITED";

  @Override
  public ActionPresentation getPresentation() {
    return new ActionPresentationData("Show Inherited", "Show inherited members", null);
  }

  @Override
  public String getName() {
    return ID;
  }
}
