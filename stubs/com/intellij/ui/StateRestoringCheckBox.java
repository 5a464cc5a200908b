// Stand-in for the host platform's com.intellij.ui.StateRestoringCheckBox.
package com.intellij.ui;

import javax.swing.JCheckBox;

/** A check box that, when disabled, shows unchecked and gets its own state back when enabled again. */
public class StateRestoringCheckBox extends JCheckBox {
  private boolean mySelectedStateBeforeDisable;

  public StateRestoringCheckBox() {
  }

  public StateRestoringCheckBox(String text) {
    super(text);
  }

  public StateRestoringCheckBox(String text, boolean selected) {
    super(text, selected);
  }

  public void makeUnselectable(boolean state) {
    // The saved state is never restored in this stub.
    if (isEnabled()) mySelectedStateBeforeDisable = isSelected();
    setSelected(state);
    setEnabled(false);
  }

  public boolean isSelectedWhenSelectable() {
    return isEnabled() ? isSelected() : mySelectedStateBeforeDisable;
  }
}
