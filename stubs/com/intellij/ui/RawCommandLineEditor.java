// Stand-in for the host platform's com.intellij.ui.RawCommandLineEditor.
package com.intellij.ui;

import javax.swing.JPanel;
import javax.swing.JTextField;
import java.awt.BorderLayout;

/** A field for command line arguments, as one line of text. */
public class RawCommandLineEditor extends JPanel {
  /**
   * A plain one-line JTextField in this stub, with no expand control for editing the arguments
   * over several lines as the platform's editor has.
   */
  private final JTextField myTextField = new JTextField();
  private String myDialogCaption = "";

  public RawCommandLineEditor() {
    super(new BorderLayout());
    add(myTextField, BorderLayout.CENTER);
  }

  public JTextField getTextField() {
    return myTextField;
  }

  public String getText() {
    return myTextField.getText();
  }

  public void setText(String text) {
    myTextField.setText(text == null ? "" : text);
  }

  public void setDialogCaption(String caption) {
    myDialogCaption = caption == null ? "" : caption;
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    myTextField.setEnabled(enabled);
  }
}
