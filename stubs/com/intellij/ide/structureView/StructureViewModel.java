// Stand-in for the host platform's com.intellij.ide.structureView.StructureViewModel.
package com.intellij.ide.structureView;

import com.intellij.ide.util.treeView.smartTree.Filter;
import com.intellij.ide.util.treeView.smartTree.Grouper;
import com.intellij.ide.util.treeView.smartTree.NodeProvider;
import com.intellij.ide.util.treeView.smartTree.Sorter;
import com.intellij.openapi.Disposable;

import java.util.Collection;
import java.util.Collections;

/** The structure of a file as a plain tree, with the sorters, filters, groupers and node providers it offers. */
public interface StructureViewModel extends Disposable {
  StructureViewTreeElement getRoot();

  default Grouper[] getGroupers() {
    return Grouper.EMPTY_ARRAY;
  }

  default Sorter[] getSorters() {
    return Sorter.EMPTY_ARRAY;
  }

  default Filter[] getFilters() {
    return Filter.EMPTY_ARRAY;
  }

  default Collection<NodeProvider> getNodeProviders() {
    return Collections.emptyList();
  }

  /** The value of the node for the editor's caret, or null. */
  Object getCurrentEditorElement();

  default boolean shouldEnterElement(Object element) {
    return true;
  }

  @Override
  default void dispose() {
  }

  /** Tells whether a node shows an expand mark before its children are known, or never has children. */
  interface ElementInfoProvider {
    boolean isAlwaysShowsPlus(StructureViewTreeElement element);

    boolean isAlwaysLeaf(StructureViewTreeElement element);
  }

  /** Tells which nodes open when the view opens. */
  interface ExpandInfoProvider {
    boolean isAutoExpand(StructureViewTreeElement element);

    boolean isSmartExpand();
  }
}
