// Stand-in for the profiler framework's com.intellij.profiler.api.configurations.ProfilerAttacher.
package com.intellij.profiler.api.configurations;

import com.intellij.openapi.project.Project;
import com.intellij.profiler.api.AttachableTargetProcess;
import com.intellij.profiler.api.ProfilerProcess;
import org.jetbrains.concurrency.Promise;

/** Attaches a profiler to a running process. */
public interface ProfilerAttacher {
  Promise<? extends ProfilerProcess<? extends AttachableTargetProcess>> attachTo(AttachableTargetProcess targetProcess, Project project);
}
