// Stand-in for the host platform's com.intellij.ui.SimpleListCellRenderer.
package com.intellij.ui;

public class SimpleListCellRenderer {
}
