// Stand-in for the profiler framework's com.intellij.profiler.api.AttachableTargetProcess.
package com.intellij.profiler.api;

import com.intellij.xdebugger.attach.EnvironmentAwareHost;

/** A process a profiler attaches to: its pid, names and host. */
public interface AttachableTargetProcess {
  int getPid();

  String getFullName();

  String getPrettyHumanReadableNameWithoutPid();

  EnvironmentAwareHost getHostInfo();
}
