// Stand-in for the profiler framework's com.intellij.profiler.api.configurations.ProfilerConfigurationTypeBase.
package com.intellij.profiler.api.configurations;

import com.intellij.openapi.options.UnnamedConfigurable;

/** A kind of profiler configuration with its template settings, settings page, attacher and starter. */
public abstract class ProfilerConfigurationTypeBase<T extends ProfilerConfigurationState> extends ProfilerConfigurationType {
  public abstract String getLanguageSettingsGroup();

  public abstract T getTemplateState();

  public abstract UnnamedConfigurable createConfigurable(T state);

  public String getHelpTopic() {
    return null;
  }

  public abstract ProfilerAttacher createAttacher(T configurationState);

  public ProfilerStarter createStarter(T state) {
    return null;
  }
}
