// Stand-in for the host platform's com.intellij.openapi.ui.TextComponentAccessor.
package com.intellij.openapi.ui;

import javax.swing.JComboBox;
import javax.swing.JTextField;

/** Reads and writes the text of a component. */
public interface TextComponentAccessor<T> {
  TextComponentAccessor<JTextField> TEXT_FIELD_WHOLE_TEXT = new TextComponentAccessor<>() {
    @Override
    public String getText(JTextField component) { return component.getText(); }

    @Override
    public void setText(JTextField component, String text) { component.setText(text); }
  };

  TextComponentAccessor<JComboBox> STRING_COMBOBOX_WHOLE_TEXT = new TextComponentAccessor<>() {
    @Override
    public String getText(JComboBox component) {
      Object item = component.getEditor() != null && component.isEditable() ? component.getEditor().getItem() : component.getSelectedItem();
      return item == null ? "" : item.toString();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setText(JComboBox component, String text) {
      component.setSelectedItem(text);
    }
  };

  String getText(T component);

  void setText(T component, String text);
}
