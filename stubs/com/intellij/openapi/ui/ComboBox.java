// Stand-in for the host platform's com.intellij.openapi.ui.ComboBox.
package com.intellij.openapi.ui;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import java.awt.Dimension;

/** A combo box that can keep a fixed preferred width. */
public class ComboBox<E> extends JComboBox<E> {
  private int myMinimumAndPreferredWidth;

  public ComboBox() {
    this(new DefaultComboBoxModel<>(), -1);
  }

  public ComboBox(int width) {
    this(new DefaultComboBoxModel<>(), width);
  }

  public ComboBox(E[] items) {
    this(new DefaultComboBoxModel<>(items), -1);
  }

  public ComboBox(ComboBoxModel<E> model) {
    this(model, -1);
  }

  public ComboBox(ComboBoxModel<E> model, int width) {
    super(model);
    myMinimumAndPreferredWidth = width;
  }

  public void setMinimumAndPreferredWidth(int width) {
    myMinimumAndPreferredWidth = width;
  }

  public E getItem() {
    @SuppressWarnings("unchecked") E item = (E)getSelectedItem();
    return item;
  }

  public void setItem(E item) {
    setSelectedItem(item);
  }

  @Override
  public Dimension getPreferredSize() {
    Dimension size = super.getPreferredSize();
    return myMinimumAndPreferredWidth > 0 ? new Dimension(myMinimumAndPreferredWidth, size.height) : size;
  }

  @Override
  public Dimension getMinimumSize() {
    Dimension size = super.getMinimumSize();
    return myMinimumAndPreferredWidth > 0 ? new Dimension(myMinimumAndPreferredWidth, size.height) : size;
  }
}
