// Stand-in for the host platform's com.intellij.openapi.actionSystem.ToggleAction.
package com.intellij.openapi.actionSystem;

import javax.swing.Icon;

/** An action with an on/off state: running it flips the state. */
public abstract class ToggleAction extends AnAction {
  public static final String SELECTED_PROPERTY = "selected";

  protected ToggleAction() {
  }

  protected ToggleAction(String text) {
    super(text);
  }

  protected ToggleAction(String text, String description, Icon icon) {
    super(text, description, icon);
  }

  public abstract boolean isSelected(AnActionEvent e);

  public abstract void setSelected(AnActionEvent e, boolean state);

  @Override
  public final void actionPerformed(AnActionEvent e) {
    boolean state = !isSelected(e);
    setSelected(e, state);
    e.getPresentation().putClientProperty(SELECTED_PROPERTY, state);
  }

  @Override
  public void update(AnActionEvent e) {
    e.getPresentation().putClientProperty(SELECTED_PROPERTY, isSelected(e));
  }
}
