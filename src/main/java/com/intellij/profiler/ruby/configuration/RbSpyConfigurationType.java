/*
 * Registers an rbspy-based Ruby profiler configuration kind with the profiler framework. It
 * supplies the display name, icon, id, settings group, a template state, a settings editor, a
 * shared starter and an attacher for processes that are already running. The attacher runs three
 * guarded steps in order: it checks that the target is a RubyNativeTargetProcess, validates the
 * rbspy settings against the project, then creates an output file and hands everything to
 * RbSpyProfilerProcess.attach. Each failure becomes a rejected Promise rather than a thrown
 * exception, so callers see errors only through the returned promise.
 */
package com.intellij.profiler.ruby.configuration;

import com.intellij.execution.ExecutionException;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.options.UnnamedConfigurable;
import com.intellij.openapi.project.Project;
import com.intellij.profiler.api.AttachableTargetProcess;
import com.intellij.profiler.api.ProfilerProcess;
import com.intellij.profiler.api.configurations.ProfilerAttacher;
import com.intellij.profiler.api.configurations.ProfilerConfigurationTypeBase;
import com.intellij.profiler.api.configurations.ProfilerStarter;
import com.intellij.profiler.ruby.RbSpyProfilerConfigurationExtension;
import com.intellij.profiler.ruby.RbSpyProfilerProcess;
import com.intellij.profiler.ruby.RbSpyProfilerStarter;
import com.intellij.profiler.ruby.RubyNativeTargetProcess;
import com.intellij.profiler.ruby.RubyProfilerBundle;

import java.io.File;
import java.io.IOException;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;

public class RbSpyConfigurationType extends ProfilerConfigurationTypeBase<RbSpyProfilerConfigurationState> {

  /**
   * Shared with RbSpyProfilerConfigurationState.getConfigurationTypeId, so states and this type
   * report the same id.
   */
  @NotNull
  static final String RB_SPY_CONFIGURATION_TYPE_ID = "RbSpyProfilerConfigurationType";

  /**
   * Also handed to the settings component built in RubyProfilerConfigurableProvider.
   */
  static final String RUBY_SETTINGS_GROUP = "Ruby Profiler Configuration Type";
  /**
   * This null help topic is returned by getHelpTopic and is also passed to the settings component.
   */
  @Nullable public static final String RUBY_PROFILER_HELP_TOPIC = null;

  @Override
  @NotNull
  public String getDisplayName() {
    return RubyProfilerBundle.message("profiler.ruby.rbspy.configuration.type.display.name");
  }

  @NotNull
  @Override
  public Icon getIcon() {
    return AllIcons.Actions.Profile;
  }

  @NotNull
  @Override
  public String getId() {
    return RB_SPY_CONFIGURATION_TYPE_ID;
  }

  @NotNull
  @Override
  public String getLanguageSettingsGroup() {
    return RUBY_SETTINGS_GROUP;
  }

  @Override
  public @NotNull RbSpyProfilerConfigurationState getTemplateState() {
    // New template states take the localized display name as their configuration name.
    return new RbSpyProfilerConfigurationState(getDisplayName());
  }

  @NotNull
  @Override
  public UnnamedConfigurable createConfigurable(@NotNull RbSpyProfilerConfigurationState state) {
    return new RbSpyProfilerConfigurable(state);
  }

  @Override
  public @Nullable String getHelpTopic() {
    return RUBY_PROFILER_HELP_TOPIC;
  }

  @Override
  public @NotNull ProfilerAttacher createAttacher(@NotNull RbSpyProfilerConfigurationState configurationState) {
    return new ProfilerAttacher() {
      @Override
      public @NotNull Promise<? extends ProfilerProcess<? extends AttachableTargetProcess>> attachTo(@NotNull AttachableTargetProcess targetProcess, @NotNull Project project) {
        if (!(targetProcess instanceof RubyNativeTargetProcess))
          return Promises.rejectedPromise(RubyProfilerBundle.message("profiler.ruby.rbspy.attach.error.not.ruby.native"));

        try {
          // Validation runs before the output file is created, so invalid settings reject the
          // promise without creating a file.
          RbSpyProfilerConfigurationExtension.validateRbSpySettings(configurationState, project);
        } catch (ExecutionException e) {
          return Promises.rejectedPromise(e);
        }

        try {
          final File rbSpyOutputFile = RbSpyProfilerConfigurationExtension.createRbSpyOutputFile();
          return RbSpyProfilerProcess.attach((RubyNativeTargetProcess)targetProcess, configurationState, project, rbSpyOutputFile);
        } catch (ExecutionException | IOException e) {
          return Promises.rejectedPromise(e);
        }
      }
    };
  }

  @Override
  public @Nullable ProfilerStarter createStarter(@NotNull RbSpyProfilerConfigurationState state) {
    // The same static starter is returned whatever the state holds.
    return RbSpyProfilerStarter.RB_SPY_STARTER;
  }
}
