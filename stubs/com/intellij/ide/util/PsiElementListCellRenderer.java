// Stand-in for the host platform's com.intellij.ide.util.PsiElementListCellRenderer.
package com.intellij.ide.util;

public class PsiElementListCellRenderer<T> {
}
