/*
 * Supplies the Ruby profiler settings page: a generic profiler configurations editor for the Ruby
 * settings group, wrapped so that it is searchable and reports its own help topic.
 */
package com.intellij.profiler.ruby.configuration;

import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurableProvider;
import com.intellij.openapi.options.SearchableConfigurable;
import com.intellij.profiler.configurations.ui.EditProfilerConfigurationsComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RubyProfilerConfigurableProvider extends ConfigurableProvider {
  @Nullable
  @Override
  public Configurable createConfigurable() {
    // The editor receives the null Ruby help topic, and the wrapper below supplies the page's help
    // id instead.
    return new RubyProfilerConfigurable(new EditProfilerConfigurationsComponent(RbSpyConfigurationType.RUBY_SETTINGS_GROUP,
                                                                                RbSpyConfigurationType.RUBY_PROFILER_HELP_TOPIC));
  }

  public static class RubyProfilerConfigurable extends SearchableConfigurable.Delegate {
    public RubyProfilerConfigurable(@NotNull Configurable configurable) {
      super(configurable);
    }

    @Nullable
    @Override
    public String getHelpTopic() {
      return "Settings.RubyProfiler";
    }
  }
}
