/*
 * Holds a display name, a native Ruby target process and a ProfilerAttacher, so the profiler
 * framework can list this target and start an attach. The two getters return the stored values
 * unchanged.
 */
package com.intellij.profiler.ruby;

import com.intellij.openapi.project.Project;
import com.intellij.profiler.api.AttachableTargetProcess;
import com.intellij.profiler.api.ProfilerProcess;
import com.intellij.profiler.api.XLocalAttachProfiler;
import com.intellij.profiler.api.configurations.ProfilerAttacher;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.concurrency.Promise;

public class RbSpyAttachProfiler implements XLocalAttachProfiler {
  @NotNull private final String myProfilerName;
  @NotNull private final RubyNativeTargetProcess myProcess;
  @NotNull private final ProfilerAttacher myAtacher;

  public RbSpyAttachProfiler(@NotNull String profilerName,
                             @NotNull RubyNativeTargetProcess process,
                             @NotNull ProfilerAttacher attacher) {
    myProfilerName = profilerName;
    myProcess = process;
    myAtacher = attacher;
  }

  @NotNull
  @Override
  public String getProfilerDisplayName() {
    return myProfilerName;
  }

  @NotNull
  @Override
  public AttachableTargetProcess getTargetProcess() {
    return myProcess;
  }

  @NotNull
  @Override
  public Promise<? extends ProfilerProcess<? extends AttachableTargetProcess>> attachProfiler(@NotNull Project project) {
    // Passes the stored process and the given project to the attacher and returns its promise as
    // is, so the attacher alone decides how and when the attach completes.
    return myAtacher.attachTo(myProcess, project);
  }
}
