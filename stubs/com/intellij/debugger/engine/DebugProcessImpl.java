// Stand-in for the Java debugger's com.intellij.debugger.engine.DebugProcessImpl.
package com.intellij.debugger.engine;

import com.intellij.debugger.engine.jdi.VirtualMachineProxy;
import com.intellij.debugger.engine.requests.RequestManager;
import com.intellij.openapi.project.Project;
import com.sun.jdi.VirtualMachine;

/** The debug process of a VM the Java debugger is connected to. */
public class DebugProcessImpl implements DebugProcess {
  private final Project myProject;
  private final VirtualMachineProxy myVirtualMachineProxy;
  private final RequestManager myRequestManager;

  public DebugProcessImpl(Project project, VirtualMachine virtualMachine) {
    myProject = project;
    myVirtualMachineProxy = new VirtualMachineProxy(virtualMachine);
    myRequestManager = new RequestManager(virtualMachine);
  }

  @Override
  public Project getProject() {
    return myProject;
  }

  @Override
  public VirtualMachineProxy getVirtualMachineProxy() {
    return myVirtualMachineProxy;
  }

  @Override
  public RequestManager getRequestsManager() {
    return myRequestManager;
  }
}
