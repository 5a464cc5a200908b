// Stand-in for the host platform's com.intellij.openapi.actionSystem.ActionGroup.
package com.intellij.openapi.actionSystem;

import javax.swing.Icon;

/** An action that holds other actions, shown as a menu (popup) or inline. */
public abstract class ActionGroup extends AnAction {
  public static final ActionGroup EMPTY_GROUP = new ActionGroup() {
    @Override
    public AnAction[] getChildren(AnActionEvent e) {
      return EMPTY_ARRAY;
    }
  };

  private boolean myPopup;

  protected ActionGroup() {
  }

  protected ActionGroup(String shortName, boolean popup) {
    super(shortName);
    myPopup = popup;
  }

  protected ActionGroup(String text, String description, Icon icon) {
    super(text, description, icon);
  }

  public abstract AnAction[] getChildren(AnActionEvent e);

  public boolean isPopup() {
    return myPopup;
  }

  public void setPopup(boolean popup) {
    myPopup = popup;
  }

  /** A group only opens; running it does nothing of its own. */
  @Override
  public void actionPerformed(AnActionEvent e) {
  }
}
