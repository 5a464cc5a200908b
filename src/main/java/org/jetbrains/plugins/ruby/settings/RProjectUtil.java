package org.jetbrains.plugins.ruby.settings;

import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.actions.generators.GeneratorOptions;

/**
 * The project's Ruby settings.
 */
public final class RProjectUtil {
  private RProjectUtil() {
  }

  /**
   * @return the generator options that the project keeps
   */
  @NotNull
  public static GeneratorOptions getGeneratorsOptions(@NotNull Project project) {
    // The options are a project service, so one project's callers all get the same instance.
    return ServiceManager.getService(project, GeneratorOptions.class);
  }
}
