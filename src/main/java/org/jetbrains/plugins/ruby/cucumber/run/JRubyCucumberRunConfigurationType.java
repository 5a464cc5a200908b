/*
 * Defines the run configuration type for Cucumber runs under JRuby. The constructor gives the
 * platform its id, localized name and description, and an icon that loads on first use.
 * createTemplateConfiguration builds a configuration with the shared Cucumber defaults and then
 * appends two JRuby system properties to its VM options.
 */
package org.jetbrains.plugins.ruby.cucumber.run;

import com.intellij.execution.application.JvmMainMethodRunConfigurationOptions;
import com.intellij.execution.configurations.ConfigurationTypeUtil;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.SimpleConfigurationType;
import com.intellij.openapi.components.BaseState;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NotNullLazyValue;

import icons.RubyPluginCucumberIcons;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;

public final class JRubyCucumberRunConfigurationType extends SimpleConfigurationType {

  /**
   * The first argument is the type id, and getHelpTopic repeats it as the suffix of its help key.
   */
  public JRubyCucumberRunConfigurationType() {
    super("JRubyCucumberRunConfigurationType",
          RBundle.message("cucumber.jruby.run.configuration.type.name"),
          RBundle.message("cucumber.jruby.run.configuration.type.description"),
          NotNullLazyValue.createValue(() -> RubyPluginCucumberIcons.JrubyRunConfiguration)
    );
  }

  @Override
  public Class<? extends BaseState> getOptionsClass() {
    // Settings of this type are stored in the options class used for JVM main-method
    // configurations.
    return JvmMainMethodRunConfigurationOptions.class;
  }

  @Override
  @NotNull
  public RunConfiguration createTemplateConfiguration(@NotNull Project project) {
    final JRubyCucumberRunConfiguration conf = new JRubyCucumberRunConfiguration("", project, this);
    // The shared defaults must be applied before the VM parameters are read, so the appended flags
    // go after whatever those defaults set.
    BaseCucumberRunConfigurationUtil.initConfigurationTempateDefaultSettings(conf);
    // A null value yields only the two flags. A value such as "-Xmx512m" becomes "-Xmx512m
    // -Dforce.jruby.jit=true -Djruby.debug.fullTrace=true".
    final String vmParameters = conf.getVMParameters();
    // Append JRuby flags for forced JIT compilation and full debug traces
    conf.setVMParameters((vmParameters == null ? "" : vmParameters + " ") + "-Dforce.jruby.jit=true -Djruby.debug.fullTrace=true");
    return conf;
  }

  @Override
  public String getHelpTopic() {
    return "reference.dialogs.rundebug.JRubyCucumberRunConfigurationType";
  }

  @NotNull
  public static JRubyCucumberRunConfigurationType getInstance() {
    // Returns the instance the platform registered, so callers get that object instead of building
    // a new one.
    return ConfigurationTypeUtil.findConfigurationType(JRubyCucumberRunConfigurationType.class);
  }
}
