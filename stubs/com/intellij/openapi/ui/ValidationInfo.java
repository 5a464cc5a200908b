// Stand-in for the host platform's com.intellij.openapi.ui.ValidationInfo.
package com.intellij.openapi.ui;

import javax.swing.JComponent;

/** What is wrong with a dialog's input, and the component where it is. */
public final class ValidationInfo {
  public final String message;
  public final JComponent component;
  public boolean okEnabled;

  public ValidationInfo(String message, JComponent component) {
    this.message = message;
    this.component = component;
  }

  public ValidationInfo(String message) {
    this(message, null);
  }

  @Override
  public String toString() {
    return message;
  }
}
