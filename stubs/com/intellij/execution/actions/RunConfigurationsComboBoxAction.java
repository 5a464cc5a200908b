// Stand-in for the host platform's com.intellij.execution.actions.RunConfigurationsComboBoxAction.
package com.intellij.execution.actions;

import javax.swing.Icon;
import java.awt.Component;
import java.awt.Graphics;

/** The run configurations chooser of the toolbar; its blank icon sets the size run configuration icons take. */
public class RunConfigurationsComboBoxAction {
  public static final Icon EMPTY_ICON = new Icon() {
    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
    }

    @Override
    public int getIconWidth() {
      return 16;
    }

    @Override
    public int getIconHeight() {
      return 16;
    }
  };
}
