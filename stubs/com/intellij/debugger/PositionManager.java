// Stand-in for the host platform's com.intellij.debugger.PositionManager.
package com.intellij.debugger;

public interface PositionManager {
}
