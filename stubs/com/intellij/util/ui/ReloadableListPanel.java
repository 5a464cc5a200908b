// Stand-in for the host platform's com.intellij.util.ui.ReloadableListPanel.
package com.intellij.util.ui;

public class ReloadableListPanel<T> {
}
