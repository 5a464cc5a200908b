// Stand-in for the host platform's com.intellij.util.ui.TimerUtil.
package com.intellij.util.ui;

public class TimerUtil {
}
