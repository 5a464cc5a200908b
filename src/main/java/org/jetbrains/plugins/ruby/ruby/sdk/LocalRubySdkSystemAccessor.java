/*
 * Answers SDK file-system and platform questions for the local machine through a single stateless
 * shared instance. It reads SystemInfo flags and java.io.File constants and converts paths with
 * FileUtilRt.
 */
package org.jetbrains.plugins.ruby.ruby.sdk;

import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.io.FileUtilRt;

import java.io.File;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public final class LocalRubySdkSystemAccessor implements RubySdkSystemAccessor {
  private static final LocalRubySdkSystemAccessor ourInstance = new LocalRubySdkSystemAccessor();

  public static LocalRubySdkSystemAccessor getInstance() {
    return ourInstance;
  }

  @NotNull
  @Override
  public String createPath(@NotNull final String folder, @NotNull final String name) {
    // Joins with a forward slash on every platform, unlike getFileSeparator, which returns the
    // native character, such as a backslash on Windows.
    return folder + '/' + name;
  }

  @NotNull
  @Override
  public String getPathSeparator() {
    // This is the separator between entries of a path list, such as ':' on Unix and ';' on
    // Windows, not the one between directories.
    return File.pathSeparator;
  }

  @Override
  public boolean isWindows() {
    return SystemInfo.isWindows;
  }

  @Override
  public boolean isMac() {
    return SystemInfo.isMac;
  }

  @NotNull
  @Override
  public String toSystemDependentName(@NonNls @NotNull final String aFileName) {
    return FileUtilRt.toSystemDependentName(aFileName);
  }

  @Override
  public char getFileSeparator() {
    return File.separatorChar;
  }
}
