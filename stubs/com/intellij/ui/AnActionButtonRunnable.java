// Stand-in for the host platform's com.intellij.ui.AnActionButtonRunnable.
package com.intellij.ui;

public interface AnActionButtonRunnable {
}
