// Stand-in for the host platform's com.intellij.openapi.roots.libraries.ui.LibraryPropertiesEditor.
package com.intellij.openapi.roots.libraries.ui;

import javax.swing.JComponent;

public abstract class LibraryPropertiesEditor {
  public abstract JComponent createComponent();

  public abstract boolean isModified();

  public abstract void apply();

  public abstract void reset();
}
