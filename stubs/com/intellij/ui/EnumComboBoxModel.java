// Stand-in for the host platform's com.intellij.ui.EnumComboBoxModel.
package com.intellij.ui;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import java.util.Arrays;
import java.util.List;

/** A combo box model over the constants of an enum. */
public class EnumComboBoxModel<E extends Enum<E>> extends AbstractListModel<E> implements ComboBoxModel<E> {
  private final List<E> myList;
  private E mySelected;

  public EnumComboBoxModel(Class<E> enumClass) {
    myList = Arrays.asList(enumClass.getEnumConstants());
    mySelected = myList.isEmpty() ? null : myList.get(0);
  }

  @Override
  public int getSize() {
    return myList.size();
  }

  @Override
  public E getElementAt(int index) {
    return myList.get(index);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void setSelectedItem(Object item) {
    mySelected = (E)item;
    fireContentsChanged(this, 0, getSize());
  }

  @Override
  public E getSelectedItem() {
    return mySelected;
  }

  public void setSelectedItem(E item) {
    setSelectedItem((Object)item);
  }
}
