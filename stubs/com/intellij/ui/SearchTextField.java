// Stand-in for the host platform's com.intellij.ui.SearchTextField.
package com.intellij.ui;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentListener;
import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

/** A text field for a search, with an optional history of earlier entries. */
public class SearchTextField extends JPanel {
  private final JTextField myTextField = new JTextField();
  private final boolean myHistoryEnabled;
  private final List<String> myHistory = new ArrayList<>();

  public SearchTextField() {
    this(true);
  }

  public SearchTextField(boolean historyEnabled) {
    super(new BorderLayout());
    myHistoryEnabled = historyEnabled;
    add(myTextField, BorderLayout.CENTER);
  }

  public String getText() {
    return myTextField.getText();
  }

  public void setText(String text) {
    myTextField.setText(text);
  }

  public void addDocumentListener(DocumentListener listener) {
    myTextField.getDocument().addDocumentListener(listener);
  }

  public void removeDocumentListener(DocumentListener listener) {
    myTextField.getDocument().removeDocumentListener(listener);
  }

  /**
   * The history is only stored in this stub: no history popup ever shows, and the enabled flag
   * changes nothing, while the platform's field offers earlier entries in a popup.
   */
  public void setHistory(List<String> history) {
    myHistory.clear();
    myHistory.addAll(history);
  }
}
