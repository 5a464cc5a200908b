/*
 * Attaches docker-compose command settings to Ruby run configurations, and applies only when
 * RubyDockerComposeUtil recognises the configuration's SDK as a Docker Compose SDK. On load, the
 * XML element is parsed into a RubyDockerRunConfigurationSettings that is stored in the
 * configuration's copyable user data. On save, those settings (or a default) are written back as
 * an attribute. Before launch, patchCommandLine moves the settings onto the GeneralCommandLine's
 * user data, together with an optional before-task shell command.
 */
package com.intellij.docker.remote.ruby.run;

import com.intellij.docker.remote.DockerContainerSettings;
import com.intellij.docker.remote.ruby.RubyDockerBundle;
import com.intellij.docker.remote.ruby.compose.RubyDockerComposeUtil;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.Key;
import com.intellij.util.xmlb.XmlSerializer;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.run.configuration.server.RailsServerRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyRunConfigurationExtension;

public class RubyDockerRunConfigurationExtension extends RubyRunConfigurationExtension {
  /**
   * Identifier under which this extension's XML is stored, so it must stay stable for saved
   * configurations to load.
   */
  public static final String SERIALIZATION_ID = "RubyDockerContainerSettingsRunConfigurationExtension";
  /**
   * User-data key for a shell command string to run before the main command; only Rails server
   * configurations set it here.
   */
  public static final Key<String> BEFORE_TASK_KEY = new Key<>("beforeTask");

  @Override
  @NotNull
  protected String getSerializationId() {
    return SERIALIZATION_ID;
  }

  @Override
  protected void readExternal(@NotNull AbstractRubyRunConfiguration runConfiguration,
                              @NotNull Element element) throws InvalidDataException {
    DockerContainerSettings value = XmlSerializer.deserialize(element, DockerContainerSettings.class);
    DockerContainerSettings.upgradeSettings(runConfiguration.getProject(), value);
    // The stored settings come from the element's dockerComposeCommand attribute, falling back to
    // the per-type registry default when that attribute is absent.
    RubyDockerRunConfigurationSettings.putTo(runConfiguration, RubyDockerRunConfigurationSettings.readExternal(element,runConfiguration));
  }

  @Override
  protected void writeExternal(@NotNull AbstractRubyRunConfiguration<?> runConfiguration,
                               @NotNull Element element) {
    // getFrom yields a default when nothing was loaded, so a configuration that was never saved
    // before still writes an attribute.
    RubyDockerRunConfigurationSettings settings = RubyDockerRunConfigurationSettings.getFrom(runConfiguration);
    settings.writeExternal(element);
  }

  @Override
  @Nullable
  protected String getEditorTitle() {
    return RubyDockerBundle.message("ruby.docker.run.configuration.settings.pane.title");
  }

  @Override
  public boolean isEnabledFor(@NotNull AbstractRubyRunConfiguration<?> applicableConfiguration,
                              @Nullable RunnerSettings runnerSettings) {
    // Enablement ignores the runner settings and follows applicability alone.
    return isApplicableFor(applicableConfiguration);
  }

  @Override
  public boolean isApplicableFor(@NotNull AbstractRubyRunConfiguration configuration) {
    return RubyDockerComposeUtil.isRubyDockerComposeSDK(configuration.getSdk());
  }

  @Override
  protected void patchCommandLine(@NotNull AbstractRubyRunConfiguration configuration,
                                  @Nullable RunnerSettings runnerSettings,
                                  @NotNull GeneralCommandLine cmdLine,
                                  @NotNull String runnerId) {
    RubyDockerRunConfigurationSettings settings = RubyDockerRunConfigurationSettings.getFrom(configuration);
    // Settings travel to the launch step through the command line's user data, not as command-line
    // arguments.
    cmdLine.putUserData(RubyDockerRunConfigurationSettings.DOCKER_SETTINGS_KEY, settings);
    if (configuration instanceof RailsServerRunConfiguration) {
      // Remove a leftover Rails server pid file before starting the server.
      cmdLine.putUserData(BEFORE_TASK_KEY, "rm -f tmp/pids/server.pid");
    }
  }

  @Override
  protected @Nullable <P extends AbstractRubyRunConfiguration<?>> SettingsEditor<P> createEditor(@NotNull P configuration) {
    return new RubyDockerSettingsEditor<>();
  }
}
