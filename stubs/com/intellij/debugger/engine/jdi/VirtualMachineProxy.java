// Stand-in for the Java debugger's com.intellij.debugger.engine.jdi.VirtualMachineProxy.
package com.intellij.debugger.engine.jdi;

import com.sun.jdi.ReferenceType;
import com.sun.jdi.VirtualMachine;

import java.util.List;

/** The debugged Java VM. */
public class VirtualMachineProxy {
  private final VirtualMachine myVirtualMachine;

  public VirtualMachineProxy(VirtualMachine virtualMachine) {
    myVirtualMachine = virtualMachine;
  }

  public List<ReferenceType> allClasses() {
    return myVirtualMachine.allClasses();
  }

  /** True when the VM's version is above the given one ("1.4"). */
  public boolean versionHigher(String version) {
    String[] mine = myVirtualMachine.version().split("[._-]");
    String[] other = version.split("[._-]");
    for (int i = 0; i < Math.max(mine.length, other.length); i++) {
      int a = i < mine.length && mine[i].matches("\\d+") ? Integer.parseInt(mine[i]) : 0;
      int b = i < other.length && other[i].matches("\\d+") ? Integer.parseInt(other[i]) : 0;
      if (a != b) return a > b;
    }
    return false;
  }
}
