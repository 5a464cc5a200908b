// Stand-in for the host platform's com.intellij.util.ui.UIUtil.
package com.intellij.util.ui;

public class UIUtil {
}
