// Stand-in for the host platform's com.intellij.openapi.wm.ToolWindowId.
package com.intellij.openapi.wm;

public class ToolWindowId {
}
