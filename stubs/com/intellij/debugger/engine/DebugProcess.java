// Stand-in for the Java debugger's com.intellij.debugger.engine.DebugProcess.
package com.intellij.debugger.engine;

import com.intellij.debugger.engine.jdi.VirtualMachineProxy;
import com.intellij.debugger.engine.requests.RequestManager;
import com.intellij.openapi.project.Project;

/** A Java debugging session's process: its project, VM and requests. */
public interface DebugProcess {
  Project getProject();

  VirtualMachineProxy getVirtualMachineProxy();

  RequestManager getRequestsManager();
}
