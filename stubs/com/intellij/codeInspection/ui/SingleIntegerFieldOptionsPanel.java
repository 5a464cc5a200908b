// Stand-in for the host platform's com.intellij.codeInspection.ui.SingleIntegerFieldOptionsPanel.
package com.intellij.codeInspection.ui;

import com.intellij.codeInspection.InspectionProfileEntry;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/** A panel with one number field bound to an int field of an inspection. */
public class SingleIntegerFieldOptionsPanel extends JPanel {
  public SingleIntegerFieldOptionsPanel(String label, InspectionProfileEntry owner, String property) {
    this(label, owner, property, 4);
  }

  public SingleIntegerFieldOptionsPanel(String label, InspectionProfileEntry owner, String property, int columns) {
    JTextField field = new JTextField(String.valueOf(OptionFields.get(owner, property)), columns);
    field.getDocument().addDocumentListener(new DocumentListener() {
      private void update() {
        try {
          OptionFields.set(owner, property, Integer.parseInt(field.getText().trim()));
        }
        catch (NumberFormatException ignored) {
        }
      }

      @Override
      public void insertUpdate(DocumentEvent e) {
        update();
      }

      @Override
      public void removeUpdate(DocumentEvent e) {
        update();
      }

      @Override
      public void changedUpdate(DocumentEvent e) {
        update();
      }
    });
    add(new JLabel(label));
    add(field);
  }
}
