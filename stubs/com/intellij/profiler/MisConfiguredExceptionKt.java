// Stand-in for the profiler framework's com.intellij.profiler.MisConfiguredExceptionKt.
package com.intellij.profiler;

import com.intellij.openapi.project.Project;

import java.io.File;

/** Checks of profiler settings; each gives the exception to throw, or null when the setting is right. */
public final class MisConfiguredExceptionKt {
  /** Samples per second the profiler can take. */
  public static final int MIN_FREQUENCY = 1;
  public static final int MAX_FREQUENCY = 1000;

  private MisConfiguredExceptionKt() {
  }

  public static MisConfiguredSettingsException validateFrequency(int frequency, Project project, Class<?> configurableClass) {
    if (frequency >= MIN_FREQUENCY && frequency <= MAX_FREQUENCY) return null;
    return new MisConfiguredSettingsException(project, "Sampling frequency must be between " + MIN_FREQUENCY + " and " + MAX_FREQUENCY
                                                       + ", is " + frequency, configurableClass, null);
  }

  public static MisConfiguredException validateLocalPath(String path, String name, Project project, Class<?> configurableClass,
                                                         String fixActionName) {
    if (path == null || path.isEmpty()) {
      return new MisConfiguredSettingsException(project, name + " is not specified", configurableClass, fixActionName);
    }
    if (!new File(path).exists()) {
      return new MisConfiguredSettingsException(project, name + " is not found: " + path, configurableClass, fixActionName);
    }
    return null;
  }
}
