// Stand-in for the host platform's com.intellij.debugger.engine.DebugProcessImpl.
package com.intellij.debugger.engine;

public class DebugProcessImpl {
}
