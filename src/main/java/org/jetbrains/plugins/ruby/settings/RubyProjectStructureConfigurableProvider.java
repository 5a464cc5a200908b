/*
 * Chooses the Project Structure page for the project. When the platform allows attaching projects,
 * it returns the per-module RubyModuleStructureConfigurable. Otherwise it returns the
 * single-module RubyProjectStructureConfigurable.
 */
package org.jetbrains.plugins.ruby.settings;

import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurableProvider;
import com.intellij.openapi.project.Project;
import com.intellij.projectImport.ProjectAttachProcessor;

import org.jetbrains.annotations.Nullable;

public final class RubyProjectStructureConfigurableProvider extends ConfigurableProvider {
  private final Project myProject;

  public RubyProjectStructureConfigurableProvider(Project project) {
    myProject = project;
  }

  @Override
  public @Nullable Configurable createConfigurable() {
    return ProjectAttachProcessor.canAttachToProject() ?
           new RubyModuleStructureConfigurable(myProject) :
           new RubyProjectStructureConfigurable(myProject);
  }
}
