// Stand-in for the host platform's com.intellij.ide.util.DefaultPsiElementCellRenderer.
package com.intellij.ide.util;

public class DefaultPsiElementCellRenderer {
}
