// Stand-in for the host platform's com.intellij.ui.ColoredTableCellRenderer.
package com.intellij.ui;

public class ColoredTableCellRenderer {
}
