// Stand-in for the profiler framework's com.intellij.profiler.api.XLocalAttachProfilerProvider.
package com.intellij.profiler.api;

import com.intellij.execution.process.ProcessInfo;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.xdebugger.attach.XAttachDebuggerProvider;

import java.util.List;

/** Offers profilers for local processes in the attach list. */
public interface XLocalAttachProfilerProvider extends XAttachDebuggerProvider {
  boolean isEnabled();

  List<XLocalAttachProfiler> getAvailableProfilers(Project project, ProcessInfo process, UserDataHolder contextHolder);
}
