// Stand-in for the host platform's com.intellij.util.ui.ScrollUtil.
package com.intellij.util.ui;

public class ScrollUtil {
}
