// Stand-in for the Java debugger's com.intellij.debugger.engine.requests.RequestManager.
package com.intellij.debugger.engine.requests;

import com.intellij.debugger.requests.ClassPrepareRequestor;
import com.sun.jdi.VirtualMachine;
import com.sun.jdi.request.ClassPrepareRequest;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Makes the debugged VM's event requests and remembers who asked for each. */
public class RequestManager {
  private final VirtualMachine myVirtualMachine;
  private final Map<ClassPrepareRequest, ClassPrepareRequestor> myRequestors = new ConcurrentHashMap<>();

  public RequestManager(VirtualMachine virtualMachine) {
    myVirtualMachine = virtualMachine;
  }

  /** A request to hear of loaded classes whose names match the pattern ("*" at one end). */
  public ClassPrepareRequest createClassPrepareRequest(ClassPrepareRequestor requestor, String pattern) {
    ClassPrepareRequest request = myVirtualMachine.eventRequestManager().createClassPrepareRequest();
    request.addClassFilter(pattern);
    myRequestors.put(request, requestor);
    return request;
  }

  public ClassPrepareRequestor getRequestor(ClassPrepareRequest request) {
    return myRequestors.get(request);
  }
}
