// Stand-in for the host platform's com.intellij.ui.AnActionButtonUpdater.
package com.intellij.ui;

public interface AnActionButtonUpdater {
}
