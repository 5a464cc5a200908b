// Stand-in for the host platform's com.intellij.ui.components.JBList.
package com.intellij.ui.components;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.ListModel;
import java.util.Collection;

/** A list. */
public class JBList<E> extends JList<E> {
  public JBList() {
    super(new DefaultListModel<>());
  }

  public JBList(ListModel<E> model) {
    super(model);
  }

  @SafeVarargs
  public JBList(E... items) {
    super(items);
  }

  public JBList(Collection<? extends E> items) {
    this();
    DefaultListModel<E> model = new DefaultListModel<>();
    for (E item : items) model.addElement(item);
    setModel(model);
  }

  public boolean isEmpty() {
    return getModel().getSize() == 0;
  }
}
