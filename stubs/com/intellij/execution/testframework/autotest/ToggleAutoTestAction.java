// Stand-in for the host platform's com.intellij.execution.testframework.autotest.ToggleAutoTestAction.
package com.intellij.execution.testframework.autotest;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.ToggleAction;

/** Turns on or off running the tests again after each change; nothing watches changes in the stand-in host. */
public class ToggleAutoTestAction extends ToggleAction {
  private boolean myEnabled;

  public ToggleAutoTestAction() {
    super("Toggle auto-test");
  }

  @Override
  public boolean isSelected(AnActionEvent e) {
    return myEnabled;
  }

  @Override
  public void setSelected(AnActionEvent e, boolean state) {
    myEnabled = state;
  }
}
