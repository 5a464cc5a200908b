// Stand-in for the host platform's com.intellij.xdebugger.attach.XAttachHost.
package com.intellij.xdebugger.attach;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.process.ProcessInfo;

import java.util.List;

/** A machine whose processes a debugger can attach to. */
public interface XAttachHost {
  List<ProcessInfo> getProcessList() throws ExecutionException;
}
