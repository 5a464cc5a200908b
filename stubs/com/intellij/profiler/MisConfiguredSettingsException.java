// Stand-in for the profiler framework's com.intellij.profiler.MisConfiguredSettingsException.
package com.intellij.profiler;

import com.intellij.openapi.project.Project;

/** A wrong profiler setting, with the settings page where it is set. */
public class MisConfiguredSettingsException extends MisConfiguredException {
  private final Project myProject;
  private final Class<?> myConfigurableClass;
  private final String myFixActionName;

  public MisConfiguredSettingsException(Project project, String message, Class<?> configurableClass, String fixActionName) {
    super(message);
    myProject = project;
    myConfigurableClass = configurableClass;
    myFixActionName = fixActionName;
  }

  public Project getProject() {
    return myProject;
  }
}
