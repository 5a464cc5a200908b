// Stand-in for the host platform's com.intellij.ide.util.ChooseElementsDialog.
package com.intellij.ide.util;

public class ChooseElementsDialog<T> {
}
