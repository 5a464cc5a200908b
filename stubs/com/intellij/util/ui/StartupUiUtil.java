// Stand-in for the host platform's com.intellij.util.ui.StartupUiUtil.
package com.intellij.util.ui;

public class StartupUiUtil {
}
