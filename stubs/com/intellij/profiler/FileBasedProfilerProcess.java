// Stand-in for the profiler framework's com.intellij.profiler.FileBasedProfilerProcess.
package com.intellij.profiler;

import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.profiler.api.AttachableTargetProcess;
import com.intellij.profiler.api.ProfilerData;
import com.intellij.profiler.api.ProfilerDumpWriter;
import com.intellij.profiler.api.ProfilerProcess;
import com.intellij.profiler.api.ProfilerState;
import kotlin.jvm.functions.Function1;

import java.io.File;

/** A profiler whose own process writes a dump file; the dump is read when that process ends. */
public abstract class FileBasedProfilerProcess<T extends AttachableTargetProcess> extends ProfilerProcess<T> {
  private final File myOutputFile;

  protected FileBasedProfilerProcess(Project project, T targetProcess, File outputFile) {
    super(project, targetProcess);
    myOutputFile = outputFile;
  }

  protected abstract Logger getLOG();

  protected abstract ProfilerState readPreparedDump(File dump, ProgressIndicator indicator);

  public Function1<ProfilerData, ProfilerDumpWriter> getDumpFileWriterFactory() {
    return null;
  }

  /** Reads the dump when the profiler's (already started) process ends. */
  protected void initAlreadyAttached(ProcessHandler profilerProcessHandler) {
    profilerProcessHandler.addProcessListener(new ProcessAdapter() {
      @Override
      public void processTerminated(ProcessEvent event) {
        setState(readPreparedDump(myOutputFile, null));
      }
    });
  }
}
