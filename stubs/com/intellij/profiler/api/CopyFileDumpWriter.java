// Stand-in for the profiler framework's com.intellij.profiler.api.CopyFileDumpWriter.
package com.intellij.profiler.api;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Saves a dump by copying the file the profiler wrote; named after the process and the time. */
public class CopyFileDumpWriter implements ProfilerDumpWriter {
  private final File mySource;
  private final String myProcessName;
  private final long myTimestamp;
  private final String myExtension;

  public CopyFileDumpWriter(File source, String processName, long timestamp, String extension) {
    mySource = source;
    myProcessName = processName;
    myTimestamp = timestamp;
    myExtension = extension;
  }

  @Override
  public String getDefaultFileName() {
    return myProcessName.replaceAll("[^\\w.-]", "_") + "_" + new SimpleDateFormat("yyyy_MM_dd_HHmmss").format(new Date(myTimestamp)) + "."
           + myExtension;
  }

  @Override
  public void writeTo(File target) throws IOException {
    Files.copy(mySource.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
  }
}
