// Stand-in for the host platform's com.intellij.ide.util.treeView.smartTree.Sorter.
package com.intellij.ide.util.treeView.smartTree;

import com.intellij.navigation.ItemPresentation;

import java.util.Comparator;

/** Orders the nodes of a structure tree. */
public interface Sorter extends TreeAction {
  Sorter[] EMPTY_ARRAY = new Sorter[0];

  String ALPHA_SORTER_ID = "ALPHA_COMPARATOR";

  /** Orders nodes by their presentable text, ignoring case. */
  Sorter ALPHA_SORTER = new Sorter() {
    @Override
    public Comparator getComparator() {
      return (Comparator<Object>)(o1, o2) -> String.CASE_INSENSITIVE_ORDER.compare(textOf(o1), textOf(o2));
    }

    // Unlike the platform, this stub never asks a SortableTreeElement for its alpha sort key; only
    // the presentable text is compared.
    private String textOf(Object node) {
      if (node instanceof TreeElement element) {
        ItemPresentation presentation = element.getPresentation();
        String text = presentation == null ? null : presentation.getPresentableText();
        return text == null ? "" : text;
      }
      return String.valueOf(node);
    }

    @Override
    public boolean isVisible() {
      return true;
    }

    @Override
    public ActionPresentation getPresentation() {
      // This stub gives no icon, where the platform's alphabetical sorter shows one.
      return new ActionPresentationData("Sort Alphabetically", "Sort Alphabetically", null);
    }

    @Override
    public String getName() {
      return ALPHA_SORTER_ID;
    }
  };

  Comparator getComparator();

  boolean isVisible();
}
