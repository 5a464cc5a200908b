// Stand-in for the host platform's com.intellij.ui.ColorUtil.
package com.intellij.ui;

public class ColorUtil {
}
