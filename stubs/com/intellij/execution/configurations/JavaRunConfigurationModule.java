// Stand-in for the Java plug-in's com.intellij.execution.configurations.JavaRunConfigurationModule.
package com.intellij.execution.configurations;

import com.intellij.openapi.project.Project;

/** The module of a Java run configuration. */
public class JavaRunConfigurationModule extends RunConfigurationModule {
  private final boolean myClassesInLibraries;

  public JavaRunConfigurationModule(Project project, boolean classesInLibraries) {
    super(project);
    myClassesInLibraries = classesInLibraries;
  }
}
