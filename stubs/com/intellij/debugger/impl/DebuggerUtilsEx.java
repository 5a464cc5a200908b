// Stand-in for the host platform's com.intellij.debugger.impl.DebuggerUtilsEx.
package com.intellij.debugger.impl;

public class DebuggerUtilsEx {
}
