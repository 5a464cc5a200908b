// Stand-in for the host platform's com.intellij.xdebugger.attach.XAttachDebuggerProvider.
package com.intellij.xdebugger.attach;

import com.intellij.execution.process.ProcessInfo;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolder;

import java.util.List;

/** Offers debuggers for processes of attach hosts (registered as com.intellij.xdebugger.attachDebuggerProvider). */
public interface XAttachDebuggerProvider {
  boolean isAttachHostApplicable(XAttachHost attachHost);

  List<XAttachDebugger> getAvailableDebuggers(Project project, XAttachHost hostInfo, ProcessInfo process, UserDataHolder contextHolder);

  default XAttachPresentationGroup<ProcessInfo> getPresentationGroup() {
    return XDefaultLocalAttachGroup.INSTANCE;
  }
}
