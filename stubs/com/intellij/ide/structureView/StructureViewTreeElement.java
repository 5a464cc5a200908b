// Stand-in for the host platform's com.intellij.ide.structureView.StructureViewTreeElement.
package com.intellij.ide.structureView;

import com.intellij.ide.util.treeView.smartTree.TreeElement;
import com.intellij.pom.Navigatable;

/** A node of a file's structure tree, over a value (usually a PSI element) it can navigate to. */
public interface StructureViewTreeElement extends TreeElement, Navigatable {
  StructureViewTreeElement[] EMPTY_ARRAY = new StructureViewTreeElement[0];

  Object getValue();

  void navigate(boolean requestFocus);

  boolean canNavigate();

  boolean canNavigateToSource();
}
