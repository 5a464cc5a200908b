// Stand-in for the host platform's com.intellij.util.ui.JBInsets.
package com.intellij.util.ui;

import java.awt.Insets;

/** Insets for the screen's scale; the stand-in's scale is 1. */
public class JBInsets extends Insets {
  public JBInsets(int top, int left, int bottom, int right) {
    super(top, left, bottom, right);
  }

  public static JBInsets create(int top, int left) {
    return new JBInsets(top, left, top, left);
  }
}
