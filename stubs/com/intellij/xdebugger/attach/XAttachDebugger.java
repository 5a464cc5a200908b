// Stand-in for the host platform's com.intellij.xdebugger.attach.XAttachDebugger.
package com.intellij.xdebugger.attach;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.process.ProcessInfo;
import com.intellij.openapi.project.Project;

/** A debugger that can attach to a process. */
public interface XAttachDebugger {
  String getDebuggerDisplayName();

  default String getDebuggerSelectedTitle() {
    return getDebuggerDisplayName();
  }

  void attachDebugSession(Project project, XAttachHost hostInfo, ProcessInfo info) throws ExecutionException;
}
