// Stand-in for the host platform's com.intellij.ui.NonFocusableCheckBox.
package com.intellij.ui;

import javax.swing.JCheckBox;

/** A check box that does not take the focus. */
public class NonFocusableCheckBox extends JCheckBox {
  public NonFocusableCheckBox() {
    setFocusable(false);
  }

  public NonFocusableCheckBox(String text) {
    super(text);
    setFocusable(false);
  }
}
