// Stand-in for the host platform's com.intellij.ui.components.JBTextField.
package com.intellij.ui.components;

import javax.swing.JTextField;

/** A text field that can show a hint while it is empty. */
public class JBTextField extends JTextField {
  private String myEmptyText = "";

  public JBTextField() {
  }

  public JBTextField(int columns) {
    super(columns);
  }

  public JBTextField(String text) {
    super(text);
  }

  public JBTextField(String text, int columns) {
    super(text, columns);
  }

  /**
   * A plain string that is never painted, unlike the platform, whose empty text is a StatusText
   * shown in the empty field.
   */
  public String getEmptyText() {
    return myEmptyText;
  }

  public void setEmptyText(String emptyText) {
    myEmptyText = emptyText == null ? "" : emptyText;
  }
}
