/*
 * Shows the Project Structure page per module: the module-aware base class asks
 * createModuleConfigurable for each module, and each module gets its own tabbed
 * RubyProjectStructureConfigurable.
 */
package org.jetbrains.plugins.ruby.settings;

import com.intellij.application.options.ModuleAwareProjectConfigurable;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.UnnamedConfigurable;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public final class RubyModuleStructureConfigurable extends ModuleAwareProjectConfigurable implements Configurable.NoScroll {
  public RubyModuleStructureConfigurable(@NotNull final Project project) {
    super(project, "Project Structure", "reference.settingsdialog.project.structure");
  }

  @Override
  protected @NotNull UnnamedConfigurable createModuleConfigurable(@NotNull final Module module) {
    return new RubyProjectStructureConfigurable(module);
  }
}
