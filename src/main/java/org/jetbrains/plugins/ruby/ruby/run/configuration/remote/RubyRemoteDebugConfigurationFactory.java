/*
 * Produces the template configuration the IDE copies for new remote-debug entries, and supplies
 * the entry's display name and icon. Each template starts at localhost, port 1234 and dispatcher
 * port 26162. The remote root is left unset.
 */
package org.jetbrains.plugins.ruby.ruby.run.configuration.remote;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.VirtualFile;

import icons.RubyIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;

public class RubyRemoteDebugConfigurationFactory extends ConfigurationFactory {

  public RubyRemoteDebugConfigurationFactory(@NotNull ConfigurationType type) {
    super(type);
  }

  @NotNull
  public RunConfiguration createTemplateConfiguration(@NotNull final Project project) {
    RubyRemoteDebugConfiguration config = new RubyRemoteDebugConfiguration(project, this);
    initDefaultArgs(project, config);
    return config;
  }

  private static void initDefaultArgs(Project project, RubyRemoteDebugConfiguration config) {
    config.setRemoteHost("localhost");
    config.setPort(1234);
    config.setDispatcherPort(26162);
    Module[] modules = RModuleUtil.getInstance().getAllModulesWithRubySupport(project);
    // Guesses the local root only when there is exactly one Ruby module and it has exactly one
    // source root. For example, two modules, or one module with separate src and test roots, leave
    // the local root unset. Validation then reports it as not specified until the user fills it
    // in.
    if (modules.length == 1) {
      VirtualFile[] roots = ModuleRootManager.getInstance(modules[0]).getSourceRoots();
      if (roots.length == 1) {
        config.setLocalRoot(roots[0].getPath());
      }
    }
  }

  @NotNull
  @Override
  public String getName() {
    return RBundle.message("run.configuration.remote.debug.name");
  }

  @Override
  public Icon getIcon() {
    return RubyIcons.Ruby.Debugger.Ruby_remote;
  }


}
