// Stand-in for the host platform's com.intellij.util.ui.ReloadablePanel.
package com.intellij.util.ui;

public class ReloadablePanel<T> {
}
