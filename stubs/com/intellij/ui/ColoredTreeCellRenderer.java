// Stand-in for the host platform's com.intellij.ui.ColoredTreeCellRenderer.
package com.intellij.ui;

public class ColoredTreeCellRenderer {
}
