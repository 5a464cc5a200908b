// Stand-in for the host platform's com.intellij.xdebugger.settings.XDebuggerSettingsManager.
package com.intellij.xdebugger.settings;

public class XDebuggerSettingsManager {
}
