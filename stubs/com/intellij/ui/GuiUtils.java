// Stand-in for the host platform's com.intellij.ui.GuiUtils.
package com.intellij.ui;

public class GuiUtils {
}
