// Stand-in for the host platform's com.intellij.openapi.wm.WindowManager.
package com.intellij.openapi.wm;

public class WindowManager {
}
