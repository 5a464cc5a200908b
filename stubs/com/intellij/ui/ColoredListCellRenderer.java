// Stand-in for the host platform's com.intellij.ui.ColoredListCellRenderer.
package com.intellij.ui;

public class ColoredListCellRenderer<T> {
}
