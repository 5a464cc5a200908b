// Stand-in for the host platform's com.intellij.debugger.engine.DebugProcess.
package com.intellij.debugger.engine;

public class DebugProcess {
}
