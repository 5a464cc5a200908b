// Stand-in for the host platform's com.intellij.openapi.ui.ComponentContainer.
package com.intellij.openapi.ui;

import com.intellij.openapi.Disposable;

import javax.swing.JComponent;

/** Something that owns a component and the one in it that should take the focus. */
public interface ComponentContainer extends Disposable {
  JComponent getComponent();

  JComponent getPreferredFocusableComponent();
}
