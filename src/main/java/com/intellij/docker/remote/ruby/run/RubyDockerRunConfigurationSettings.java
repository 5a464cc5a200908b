/*
 * Holds the docker-compose subcommand chosen for one Ruby run configuration and moves it between
 * XML, the configuration's copyable user data and command lines. getFrom and putTo read and store
 * the object on the configuration, while readExternal and writeExternal convert it to and from one
 * XML attribute. When no value is stored or saved, the default comes from a registry key that
 * differs for Rails server configurations.
 */
package com.intellij.docker.remote.ruby.run;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.util.text.StringUtil;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.run.configuration.server.RailsServerRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;

public class RubyDockerRunConfigurationSettings {
  private static final Logger LOG = Logger.getInstance(RubyDockerRunConfigurationSettings.class);

  private static final String DOCKER_COMPOSE_COMMAND_ATTRIBUTE = "dockerComposeCommand";

  public static final Key<RubyDockerRunConfigurationSettings> DOCKER_SETTINGS_KEY = new Key<>(DOCKER_COMPOSE_COMMAND_ATTRIBUTE);

  @NotNull
  public RubyDockerComposeCommandType myDockerComposeCommand;

  private RubyDockerRunConfigurationSettings(@NotNull RubyDockerComposeCommandType dockerComposeCommandType) {
    myDockerComposeCommand = dockerComposeCommandType;
  }

  @NotNull
  public static RubyDockerRunConfigurationSettings getFrom(@NotNull AbstractRubyRunConfiguration<?> configuration) {
    var data = configuration.getCopyableUserData(DOCKER_SETTINGS_KEY);
    // A default created here is not stored on the configuration; callers must putTo it for changes
    // to persist.
    return data != null ? data : createSettings(getDefaultDockerComposeCommandType(configuration));
  }

  public static void putTo(AbstractRubyRunConfiguration<?> configuration,
                           RubyDockerRunConfigurationSettings settings) {
    configuration.putCopyableUserData(DOCKER_SETTINGS_KEY, settings);
  }

  @NotNull
  public static RubyDockerRunConfigurationSettings createSettings(@NotNull RubyDockerComposeCommandType dockerComposeCommand) {
    return new RubyDockerRunConfigurationSettings(dockerComposeCommand);
  }

  @NotNull
  public static RubyDockerRunConfigurationSettings readExternal(@NotNull Element element, @NotNull AbstractRubyRunConfiguration<?> runConfiguration) {
    String value = element.getAttributeValue(DOCKER_COMPOSE_COMMAND_ATTRIBUTE);
    RubyDockerComposeCommandType dockerComposeCommand;
    if (value == null) {
      dockerComposeCommand = getDefaultDockerComposeCommandType(runConfiguration);
    }
    else {
      // valueOf needs the exact enum name that writeExternal produces, e.g. "EXEC"; a lowercase
      // "exec" throws IllegalArgumentException.
      dockerComposeCommand = RubyDockerComposeCommandType.valueOf(value);
    }
    return createSettings(dockerComposeCommand);
  }

  public void writeExternal(Element element) {
    // String.valueOf on the enum writes its name, e.g. RUN becomes "RUN".
    element.setAttribute(DOCKER_COMPOSE_COMMAND_ATTRIBUTE, String.valueOf(myDockerComposeCommand));
  }

  private static RubyDockerComposeCommandType getDefaultDockerComposeCommandType(@Nullable AbstractRubyRunConfiguration<?> runConfiguration) {
    String defaultCommand;
    // Rails server configurations read their own registry key, so their default can differ from
    // that of other Ruby configurations.
    if (runConfiguration instanceof RailsServerRunConfiguration) {
      defaultCommand = Registry.get("ruby.docker.compose.rails.command.by.default").asString();
    } else {
      defaultCommand = Registry.get("ruby.docker.compose.command.by.default").asString();
    }

    // Registry values are compared exactly, so "Exec" or "EXEC" matches none of these and is
    // logged as an error.
    if (StringUtil.equals(defaultCommand, "exec")) return RubyDockerComposeCommandType.EXEC;
    if (StringUtil.equals(defaultCommand, "run")) return RubyDockerComposeCommandType.RUN;
    if (StringUtil.equals(defaultCommand, "up")) return RubyDockerComposeCommandType.UP;

    LOG.error("Incorrect 'ruby.docker.compose.command.by.default' value: " + defaultCommand + ". Using 'up'");
    return RubyDockerComposeCommandType.RUN;
  }
}
