// Stand-in for the host platform's com.intellij.ide.util.NavigationItemListCellRenderer.
package com.intellij.ide.util;

public class NavigationItemListCellRenderer {
}
