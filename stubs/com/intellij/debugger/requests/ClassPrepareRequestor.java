// Stand-in for the Java debugger's com.intellij.debugger.requests.ClassPrepareRequestor.
package com.intellij.debugger.requests;

import com.intellij.debugger.engine.DebugProcess;
import com.sun.jdi.ReferenceType;

/** Hears that a class was loaded in the debugged VM. */
public interface ClassPrepareRequestor {
  void processClassPrepare(DebugProcess debuggerProcess, ReferenceType referenceType);
}
