// Stand-in for the host platform's com.intellij.ui.AnActionButton.
package com.intellij.ui;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.ShortcutSet;
import com.intellij.ui.awt.RelativePoint;

import javax.swing.Icon;
import javax.swing.JComponent;
import java.awt.Point;

/** An action shown as a button on a decorated component's toolbar. */
public abstract class AnActionButton extends AnAction {
  private boolean myEnabled = true;
  private boolean myVisible = true;
  private JComponent myContextComponent;

  protected AnActionButton() {
  }

  protected AnActionButton(String text) {
    super(text);
  }

  protected AnActionButton(String text, Icon icon) {
    super(text, null, icon);
  }

  protected AnActionButton(String text, String description, Icon icon) {
    super(text, description, icon);
  }

  /** Wraps an action as a button. */
  public static AnActionButton fromAction(AnAction action) {
    return new AnActionButton(action.getTemplateText(), action.getTemplatePresentation().getDescription(),
                              action.getTemplatePresentation().getIcon()) {
      @Override
      public void actionPerformed(AnActionEvent e) {
        action.actionPerformed(e);
      }

      @Override
      public void updateButton(AnActionEvent e) {
        action.update(e);
      }
    };
  }

  @Override
  public final void update(AnActionEvent e) {
    e.getPresentation().setEnabled(isEnabled());
    e.getPresentation().setVisible(isVisible());
    if (isEnabled() && isVisible()) updateButton(e);
  }

  public void updateButton(AnActionEvent e) {
  }

  public boolean isEnabled() { return myEnabled; }
  public void setEnabled(boolean enabled) { myEnabled = enabled; }
  public boolean isVisible() { return myVisible; }
  public void setVisible(boolean visible) { myVisible = visible; }

  public void setShortcut(ShortcutSet shortcutSet) {
    setShortcutSet(shortcutSet);
  }

  public void setContextComponent(JComponent contextComponent) { myContextComponent = contextComponent; }

  /** Where a popup of this button opens: under the decorated component's top left corner. */
  public RelativePoint getPreferredPopupPoint() {
    return new RelativePoint(myContextComponent, new Point(0, 0));
  }
}
