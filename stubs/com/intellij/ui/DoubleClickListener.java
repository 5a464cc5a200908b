// Stand-in for the host platform's com.intellij.ui.DoubleClickListener.
package com.intellij.ui;

import javax.swing.SwingUtilities;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/** Hears double clicks of the left button on a component. */
public abstract class DoubleClickListener {
  private final MouseAdapter myMouseListener = new MouseAdapter() {
    @Override
    public void mouseClicked(MouseEvent e) {
      if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2 && onDoubleClick(e)) e.consume();
    }
  };

  /** Returns true if the click was handled. */
  protected abstract boolean onDoubleClick(MouseEvent event);

  public void installOn(Component component) {
    component.addMouseListener(myMouseListener);
  }

  public void uninstall(Component component) {
    component.removeMouseListener(myMouseListener);
  }
}
