/*
 * Builds Ruby run configurations for the platform's run system. A stored factory function produces
 * each template configuration, which then gets defaults from a subclass hook and contributions
 * from registered extensions. Configurations created from a template get the first Ruby-enabled
 * module of the project as their module when such a module exists. The factory is offered in
 * RubyMine, or elsewhere when a valid Ruby SDK is present.
 */
package org.jetbrains.plugins.ruby.ruby.run.configuration;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.util.Function;
import com.intellij.util.PlatformUtils;

import java.util.function.BiFunction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;

public class RubyRunConfigurationFactoryBase extends ConfigurationFactory {
  /**
   * Produces the template configuration from the project and this factory. It is set by the
   * two-argument constructor or by setFactoryMethod, and it must be set before
   * createTemplateConfiguration runs.
   */
  private BiFunction<Project, RubyRunConfigurationFactoryBase, AbstractRubyRunConfiguration> myFactoryMethod;

  /**
   * Leaves the factory method unset, so a subclass using this constructor needs to call
   * setFactoryMethod before any template is created.
   */
  public RubyRunConfigurationFactoryBase(@NotNull ConfigurationType type) {
    super(type);
  }

  public RubyRunConfigurationFactoryBase(@NotNull ConfigurationType type,
                                         @NotNull BiFunction<Project, RubyRunConfigurationFactoryBase, AbstractRubyRunConfiguration> factoryMethod) {
    super(type);
    myFactoryMethod = factoryMethod;
  }

  @Override
  public boolean isApplicable(@NotNull Project project) {
    // In RubyMine the factory is always applicable; in other IDEs it is applicable only when a
    // valid Ruby SDK is found.
    return PlatformUtils.isRubyMine() || RubySdkType.hasValidRubySdk();
  }

  @Deprecated
  protected void setFactoryMethod(@NotNull Function<Project, AbstractRubyRunConfiguration> factoryMethod) {
    // Adapts the one-argument function to the two-argument form by ignoring the factory argument.
    myFactoryMethod = (project, base) -> factoryMethod.fun(project);
  }

  @NotNull
  @Override
  public RunConfiguration createTemplateConfiguration(@NotNull Project project) {
    AbstractRubyRunConfiguration runConfiguration = myFactoryMethod.apply(project, this);
    // Subclass defaults are applied first, and the extensions run afterwards, so they receive the
    // configuration with those defaults already in place.
    initTemplateDefaultParams(runConfiguration);
    RubyRunConfigurationExtensionsManager.getInstance().extendTemplateConfiguration(runConfiguration);
    return runConfiguration;
  }

  @NotNull
  @Override
  public RunConfiguration createConfiguration(@Nullable String name, @NotNull RunConfiguration template) {
    AbstractRubyRunConfiguration configuration = (AbstractRubyRunConfiguration)super.createConfiguration(name, template);
    // Passing a null module makes setDefaultModule choose from the Ruby-enabled modules of the
    // template's project.
    setDefaultModule(template.getProject(), null, configuration);
    return configuration;
  }

  protected void initTemplateDefaultParams(AbstractRubyRunConfiguration conf) {
  }

  /**
   * An explicit module takes precedence over the project's Ruby-enabled modules. Otherwise the
   * first one is used: with modules A and B both supporting Ruby, A is chosen. If there are none,
   * the configuration's module is left unchanged.
   */
  protected void setDefaultModule(Project project, @Nullable Module module, AbstractRubyRunConfiguration conf) {
    Module defaultModule;
    if (module != null) {
      defaultModule = module;
    }
    else {
      Module[] modulesWithRubySupport = RModuleUtil.getInstance().getAllModulesWithRubySupport(project);
      if (modulesWithRubySupport.length > 0) {
        defaultModule = modulesWithRubySupport[0];
      }
      else {
        defaultModule = null;
      }
    }

    if (defaultModule != null) {
      initWithDefaultModule(conf, defaultModule);
    }
  }

  /**
   * Overridable step that applies the chosen module, also used by
   * RubyRunConfigurationFactory.initConfiguration.
   */
  protected void initWithDefaultModule(AbstractRubyRunConfiguration conf, @NotNull Module module) {
    conf.setModule(module);
  }

}
