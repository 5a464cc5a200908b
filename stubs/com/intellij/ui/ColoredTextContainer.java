// Stand-in for the host platform's com.intellij.ui.ColoredTextContainer.
package com.intellij.ui;

import javax.swing.Icon;

/** Something that takes text fragments, each with its own attributes, and an icon. */
public interface ColoredTextContainer {
  void append(String fragment, SimpleTextAttributes attributes);

  default void append(String fragment, SimpleTextAttributes attributes, Object tag) {
    append(fragment, attributes);
  }

  void setIcon(Icon icon);

  default void setToolTipText(String text) {
  }
}
