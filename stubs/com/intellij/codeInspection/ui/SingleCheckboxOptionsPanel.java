// Stand-in for the host platform's com.intellij.codeInspection.ui.SingleCheckboxOptionsPanel.
package com.intellij.codeInspection.ui;

import com.intellij.codeInspection.InspectionProfileEntry;

/** A panel with one check box bound to a boolean field of an inspection. */
public class SingleCheckboxOptionsPanel extends MultipleCheckboxOptionsPanel {
  public SingleCheckboxOptionsPanel(String label, InspectionProfileEntry owner, String property) {
    super(owner);
    addCheckbox(label, property);
  }
}
