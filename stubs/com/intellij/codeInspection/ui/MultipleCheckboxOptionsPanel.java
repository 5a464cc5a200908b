// Stand-in for the host platform's com.intellij.codeInspection.ui.MultipleCheckboxOptionsPanel.
package com.intellij.codeInspection.ui;

import com.intellij.codeInspection.InspectionProfileEntry;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/** A panel of check boxes, each bound to a boolean field of an inspection. */
public class MultipleCheckboxOptionsPanel extends JPanel {
  private final InspectionProfileEntry myOwner;

  public MultipleCheckboxOptionsPanel(InspectionProfileEntry owner) {
    myOwner = owner;
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
  }

  public JCheckBox addCheckbox(String label, String property) {
    JCheckBox box = new JCheckBox(label, Boolean.TRUE.equals(OptionFields.get(myOwner, property)));
    box.addChangeListener(e -> OptionFields.set(myOwner, property, box.isSelected()));
    add(box);
    return box;
  }
}
