// Stand-in for the host platform's com.intellij.ui.AnActionButton.
package com.intellij.ui;

public class AnActionButton {
}
