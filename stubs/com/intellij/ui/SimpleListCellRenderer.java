// Stand-in for the host platform's com.intellij.ui.SimpleListCellRenderer.
package com.intellij.ui;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import java.awt.Component;

/** A list cell renderer that is a label, set up for each value. */
public abstract class SimpleListCellRenderer<T> extends JLabel implements ListCellRenderer<T> {
  /** Sets up the label for one value. */
  @FunctionalInterface
  public interface Customizer<T> {
    void customize(JLabel label, T value, int index);
  }

  public static <T> SimpleListCellRenderer<T> create(Customizer<? super T> customizer) {
    return new SimpleListCellRenderer<T>() {
      @Override
      public void customize(JList<? extends T> list, T value, int index, boolean selected, boolean hasFocus) {
        customizer.customize(this, value, index);
      }
    };
  }

  /** Shows each value's text from the function, or the null text for null. */
  public static <T> SimpleListCellRenderer<T> create(String nullValue, com.intellij.util.Function<? super T, String> getText) {
    return new SimpleListCellRenderer<T>() {
      @Override
      public void customize(JList<? extends T> list, T value, int index, boolean selected, boolean hasFocus) {
        setText(value == null ? nullValue : getText.fun(value));
      }
    };
  }

  @Override
  public Component getListCellRendererComponent(JList<? extends T> list, T value, int index, boolean selected, boolean hasFocus) {
    setText(null);
    setIcon(null);
    setToolTipText(null);
    setOpaque(true);
    setFont(list.getFont());
    setBackground(selected ? list.getSelectionBackground() : list.getBackground());
    setForeground(selected ? list.getSelectionForeground() : list.getForeground());
    customize(list, value, index, selected, hasFocus);
    return this;
  }

  public abstract void customize(JList<? extends T> list, T value, int index, boolean selected, boolean hasFocus);
}
