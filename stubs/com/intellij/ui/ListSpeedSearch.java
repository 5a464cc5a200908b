// Stand-in for the host platform's com.intellij.ui.ListSpeedSearch.
package com.intellij.ui;

import com.intellij.util.Function;

import javax.swing.JList;

/** Speed search over a list's items, matching each item's text. */
public class ListSpeedSearch<T> extends SpeedSearchBase<JList<T>> {
  private final Function<? super T, String> myToStringConvertor;

  public ListSpeedSearch(JList<T> list) {
    this(list, null);
  }

  public ListSpeedSearch(JList<T> list, Function<? super T, String> toStringConvertor) {
    super(list);
    myToStringConvertor = toStringConvertor;
  }

  @Override
  protected int getSelectedIndex() {
    return myComponent.getSelectedIndex();
  }

  @Override
  protected Object[] getAllElements() {
    Object[] items = new Object[myComponent.getModel().getSize()];
    for (int i = 0; i < items.length; i++) items[i] = myComponent.getModel().getElementAt(i);
    return items;
  }

  @Override
  @SuppressWarnings("unchecked")
  protected String getElementText(Object element) {
    return myToStringConvertor != null ? myToStringConvertor.fun((T)element) : String.valueOf(element);
  }

  @Override
  protected void selectElement(Object element, String selectedText) {
    myComponent.setSelectedValue(element, true);
  }
}
