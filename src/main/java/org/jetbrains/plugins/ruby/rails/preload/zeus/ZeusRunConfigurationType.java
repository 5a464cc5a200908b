/*
 * Registers the Zeus run configuration type with a name, a description, an icon and one factory.
 * The factory creates template configurations. When it is set up with a default module, it also
 * sets the working directory to that module's content root, but only if the module has exactly one
 * root.
 */
package org.jetbrains.plugins.ruby.rails.preload.zeus;

import com.intellij.execution.configurations.ConfigurationTypeBase;
import com.intellij.execution.configurations.ConfigurationTypeUtil;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ArrayUtil;

import icons.RubyIcons;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyRunConfigurationFactoryBase;

public final class ZeusRunConfigurationType extends ConfigurationTypeBase implements DumbAware {

  public final static String ID = "ZeusRunConfigurationType";

  public ZeusRunConfigurationType() {
    super(ID, RBundle.message("zeus.server.run.configuration.type.name"), RBundle.message("zeus.server.run.configuration.type.description"), RubyIcons.Zeus.Zeus);

    // The factory is added as an empty anonymous subclass of ZeusRunConfigurationFactory.
    addFactory(new ZeusRunConfigurationFactory(this) {
    });
  }

  @Override
  public String getHelpTopic() {
    return "reference.dialogs.rundebug.ZeusRunConfigurationType";
  }

  public static ZeusRunConfigurationType getInstance() {
    // Looks up the registered instance of this type instead of creating a new one.
    return ConfigurationTypeUtil.findConfigurationType(ZeusRunConfigurationType.class);
  }

  public static class ZeusRunConfigurationFactory extends RubyRunConfigurationFactoryBase {

    protected ZeusRunConfigurationFactory(ZeusRunConfigurationType type) {
      super(type);

    }

    @NotNull
    public RunConfiguration createTemplateConfiguration(@NotNull Project project) {
      // Each template configuration gets the fixed name "Zeus run configuration".
      return new ZeusRunConfiguration(project, this, "Zeus run configuration");
    }

    @Override
    protected void initWithDefaultModule(AbstractRubyRunConfiguration configuration, @NotNull Module module) {

      super.initWithDefaultModule(configuration, module);
      // Runs after the base setup, so it overrides any working directory set there, even with null
      // when getWorkingDirectory finds none.
      configuration.setWorkingDirectory(getWorkingDirectory(module));
    }

    @Nullable
    static String getWorkingDirectory(@NotNull Module module) {
      ModuleRootManager rootManager = ModuleRootManager.getInstance(module);
      if(rootManager != null) {
        VirtualFile[] roots = rootManager.getContentRoots();
        // A module with no content roots or with two or more roots falls through to null; only a
        // single root gives a path.
        if(roots.length == 1) {
          VirtualFile root = ArrayUtil.getFirstElement(roots);
          if(root != null) {
            return root.getPath();
          }
        }
      }
      return null;

    }
  }
}
