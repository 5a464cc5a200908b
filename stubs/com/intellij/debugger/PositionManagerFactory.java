// Stand-in for the Java debugger's com.intellij.debugger.PositionManagerFactory.
package com.intellij.debugger;

import com.intellij.debugger.engine.DebugProcess;

/** Makes a debug process's position manager (registered as com.intellij.debugger.positionManagerFactory). */
public abstract class PositionManagerFactory {
  public abstract PositionManager createPositionManager(DebugProcess process);
}
