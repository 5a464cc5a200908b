package org.jetbrains.plugins.ruby.ruby.compiler;

import org.jetbrains.annotations.NotNull;

/**
 * What jrubyc is run with before a run configuration: the target directory, extra options, the
 * heap size and whether the target is emptied first.
 */
public class JRubyCompilerSettings {
  /**
   * All fields are final and set once; a change means building a new settings object.
   */
  @NotNull private final String myTargetPath;
  @NotNull private final String myAdditionalOptions;
  /**
   * Heap size in megabytes as typed, such as 512; no number check is made here.
   */
  @NotNull private final String myHeapSize;
  private final boolean myClearTargetDirectory;

  public JRubyCompilerSettings(@NotNull String targetPath,
                               @NotNull String additionalOptions,
                               @NotNull String heapSize,
                               boolean clearTargetDirectory) {
    myTargetPath = targetPath;
    myAdditionalOptions = additionalOptions;
    myHeapSize = heapSize;
    myClearTargetDirectory = clearTargetDirectory;
  }

  @NotNull
  public String getTargetPath() {
    return myTargetPath;
  }

  @NotNull
  public String getAdditionalOptions() {
    return myAdditionalOptions;
  }

  @NotNull
  public String getHeapSize() {
    return myHeapSize;
  }

  public boolean clearTargetDirectory() {
    return myClearTargetDirectory;
  }
}
