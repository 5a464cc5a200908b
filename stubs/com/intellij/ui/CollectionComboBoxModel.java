// Stand-in for the host platform's com.intellij.ui.CollectionComboBoxModel.
package com.intellij.ui;

import javax.swing.ComboBoxModel;
import java.util.ArrayList;
import java.util.Collection;

/** A combo box model over a list of items, with a selected one. */
public class CollectionComboBoxModel<T> extends CollectionListModel<T> implements ComboBoxModel<T> {
  private Object mySelection;

  public CollectionComboBoxModel() {
  }

  public CollectionComboBoxModel(Collection<? extends T> items) {
    this(items, items.isEmpty() ? null : items.iterator().next());
  }

  public CollectionComboBoxModel(Collection<? extends T> items, T selection) {
    super(new ArrayList<T>(items));
    mySelection = selection;
  }

  @Override
  public void setSelectedItem(Object item) {
    if (mySelection == null ? item == null : mySelection.equals(item)) return;
    mySelection = item;
    fireContentsChanged(this, -1, -1);
  }

  @Override
  public Object getSelectedItem() {
    return mySelection;
  }

  @SuppressWarnings("unchecked")
  public T getSelected() {
    return (T)mySelection;
  }

  /** Tells the combo box that the items changed. */
  public void update() {
    fireContentsChanged(this, -1, -1);
  }
}
