/*
 * Supplies the Ruby SDK and gems settings page through the platform's module-aware project
 * configurable. The base class asks createModuleConfigurable for an editor for each module it
 * shows, and createDefaultProjectConfigurable for the default project, which has no modules; both
 * hand back gem-aware SDK panels.
 */
package org.jetbrains.plugins.ruby.settings;

import com.intellij.application.options.ModuleAwareProjectConfigurable;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.UnnamedConfigurable;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.ui.RubyDefaultProjectSdkGemsConfigurable;
import org.jetbrains.plugins.ruby.gem.ui.RubyModuleSdkGemsConfigurable;

final class RubyActiveModuleSdkConfigurable extends ModuleAwareProjectConfigurable implements Configurable.NoScroll {
  RubyActiveModuleSdkConfigurable(@NotNull final Project project) {
    // The display name comes from the resource bundle, and the third argument is the help topic id
    // the base class uses for the page.
    super(project, RBundle.message("ruby.ide.sdk.configurable.name"), "topicId775491");
  }

  @Override
  protected @NotNull UnnamedConfigurable createModuleConfigurable(@NotNull final Module module) {
    return new RubyModuleSdkGemsConfigurable(module);
  }

  @Override
  protected @Nullable UnnamedConfigurable createDefaultProjectConfigurable() {
    return new RubyDefaultProjectSdkGemsConfigurable(getProject());
  }
}
