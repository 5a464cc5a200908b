// Stand-in for the host platform's com.intellij.openapi.wm.ToolWindowManager.
package com.intellij.openapi.wm;

public class ToolWindowManager {
}
