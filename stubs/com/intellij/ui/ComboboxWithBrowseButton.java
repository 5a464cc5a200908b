// Stand-in for the host platform's com.intellij.ui.ComboboxWithBrowseButton.
package com.intellij.ui;

import com.intellij.openapi.ui.ComponentWithBrowseButton;

import javax.swing.JComboBox;

/** A combo box with a "..." button beside it. */
public class ComboboxWithBrowseButton extends ComponentWithBrowseButton<JComboBox> {
  public ComboboxWithBrowseButton() {
    this(new JComboBox());
  }

  public ComboboxWithBrowseButton(JComboBox comboBox) {
    super(comboBox, null);
  }

  public JComboBox getComboBox() {
    return getChildComponent();
  }
}
