// Stand-in for the host platform's com.intellij.ui.content.Content.
package com.intellij.ui.content;

import com.intellij.openapi.Disposable;

import javax.swing.Icon;
import javax.swing.JComponent;

/** A tab of a tool window or a run view: its component and its name. */
public interface Content extends Disposable {
  JComponent getComponent();

  String getDisplayName();

  void setDisplayName(String displayName);

  Icon getIcon();

  void setIcon(Icon icon);

  JComponent getPreferredFocusableComponent();

  void setPreferredFocusableComponent(JComponent component);

  void setCloseable(boolean closeable);

  boolean isCloseable();

  void setActions(com.intellij.openapi.actionSystem.ActionGroup actions, String place, JComponent contextComponent);
}
