// Stand-in for the profiler framework's com.intellij.profiler.api.XLocalAttachProfiler.
package com.intellij.profiler.api;

import com.intellij.execution.process.ProcessInfo;
import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.attach.XAttachDebugger;
import com.intellij.xdebugger.attach.XAttachHost;
import org.jetbrains.concurrency.Promise;

/** A profiler offered in the attach list: attaching starts profiling the process. */
public interface XLocalAttachProfiler extends XAttachDebugger {
  String getProfilerDisplayName();

  AttachableTargetProcess getTargetProcess();

  Promise<? extends ProfilerProcess<? extends AttachableTargetProcess>> attachProfiler(Project project);

  @Override
  default String getDebuggerDisplayName() {
    return getProfilerDisplayName();
  }

  @Override
  default void attachDebugSession(Project project, XAttachHost hostInfo, ProcessInfo info) {
    attachProfiler(project);
  }
}
