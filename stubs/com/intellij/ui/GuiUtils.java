// Stand-in for the host platform's com.intellij.ui.GuiUtils.
package com.intellij.ui;

import com.intellij.openapi.ui.Splitter;

import javax.swing.JComponent;
import javax.swing.JSplitPane;
import java.awt.Component;
import java.awt.Container;

/** Swing helpers. */
public final class GuiUtils {
  private GuiUtils() {
  }

  /** Puts a splitter with the same sides and proportion where the split pane (and each one inside it) was. */
  public static void replaceJSplitPaneWithIDEASplitter(JComponent root) {
    for (Component child : root.getComponents()) {
      if (child instanceof JComponent component) replaceJSplitPaneWithIDEASplitter(component);
    }
    if (!(root instanceof JSplitPane splitPane)) return;
    Container parent = splitPane.getParent();
    if (parent == null) return;
    Splitter splitter = new Splitter(splitPane.getOrientation() == JSplitPane.VERTICAL_SPLIT);
    int total = splitPane.getOrientation() == JSplitPane.VERTICAL_SPLIT ? splitPane.getHeight() : splitPane.getWidth();
    if (total > 0) splitter.setProportion((float)splitPane.getDividerLocation() / total);
    Component left = splitPane.getLeftComponent();
    Component right = splitPane.getRightComponent();
    splitPane.removeAll();
    if (left instanceof JComponent first) splitter.setFirstComponent(first);
    if (right instanceof JComponent second) splitter.setSecondComponent(second);
    int index = 0;
    for (int i = 0; i < parent.getComponentCount(); i++) if (parent.getComponent(i) == splitPane) index = i;
    Object constraints = parent.getLayout() instanceof java.awt.BorderLayout border ? border.getConstraints(splitPane) : null;
    parent.remove(splitPane);
    parent.add(splitter, constraints, index);
  }
}
