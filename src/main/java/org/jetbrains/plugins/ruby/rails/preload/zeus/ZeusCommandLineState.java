/*
 * Builds the process command line and console filters for a Zeus run configuration.
 * createRunCommandLine starts from the default Ruby command line. When the SDK, module and a Zeus
 * executable are all found, it adds a parameter group that launches that executable, followed by
 * the configured command and its whitespace-split arguments. Console filters resolve paths against
 * the module's Zeus working directory, or against the project base path when the configuration has
 * no module.
 */
package org.jetbrains.plugins.ruby.rails.preload.zeus;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.ParamsGroup;
import com.intellij.execution.filters.Filter;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.PathMappingSettings;

import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyAbstractCommandLineState;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyCommandLineData;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkAdditionalData;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkUtil;

public class ZeusCommandLineState extends RubyAbstractCommandLineState {
  /**
   * Identifier of the parameter group that holds the Zeus executable and the parameters appended
   * after it.
   */
  @NonNls private static final String ZEUS_RUNNER_ID = "ruby.zeus.runner";

  private final ZeusRunConfiguration myConfig;

  protected ZeusCommandLineState(AbstractRubyRunConfiguration config, @NotNull ExecutionEnvironment environment) {
    super(config, environment, true);

    // The narrowed configuration is cached once here; addParameters reads the command name and
    // arguments from this field.
    myConfig = (ZeusRunConfiguration)super.getConfig();
  }

  @Override
  public ZeusRunConfiguration getConfig() {
    return (ZeusRunConfiguration)super.getConfig();
  }

  @Override
  protected RubyCommandLineData createRunCommandLine() throws ExecutionException {
    ZeusRunConfiguration config = getConfig();
    String runnerId = getRunnerId();
    RubyCommandLineData data = createDefaultCommandLine(config, runnerId);
    GeneralCommandLine commandLine = data.getCommandLine();

    // If the SDK, module or Zeus executable is missing, the default command line is returned
    // unchanged, with no Zeus executable or command added.
    Sdk sdk = config.getSdk();
    if (sdk != null) {
      final Module module = config.getModule();
      final String zeusExecutable = ZeusUtil.getZeusExecutable(module, sdk);
      if (module != null && zeusExecutable != null) {
        final RubySdkAdditionalData sdkAdditionalData = RubySdkUtil.getRubySdkAdditionalData(sdk);
        // Runner path mappings for this configuration come from the SDK's additional data. They
        // are passed, together with the SDK's system accessor, when the executable group is added.
        PathMappingSettings mappingSettings = sdkAdditionalData.getRunnerMappings(config);
        final ParamsGroup runnerParamsGroup =
          addExecutionScriptGroup(ZEUS_RUNNER_ID, data, commandLine, mappingSettings, sdkAdditionalData.getSdkSystemAccessor(), zeusExecutable);

        addParameters(runnerParamsGroup);
      }
    }
    return data;
  }

  private void addParameters(ParamsGroup runnerParamsGroup) {
    String commandName = myConfig.getCommandName();
    if (StringUtil.isNotEmpty(commandName)) {
      // The command name, such as "start" or "rake", is added first so it directly follows the
      // executable; a null or empty name adds nothing.
      runnerParamsGroup.addParameter(commandName);
    }

    String options = myConfig.getArguments();
    if (StringUtil.isNotEmpty(options)) {
      // Arguments are split on runs of whitespace with no quote handling. For example, "-e test
      // --trace" yields -e, test and --trace, while "'a b'" becomes 'a and b'. A leading space
      // yields an empty first token.
      String[] tokens = options.split("\\s+");
      for (String token : tokens) {
        runnerParamsGroup.addParameter(token);
      }
    }
  }

  @Override
  public List<Filter> createConsoleMessageFilters() {
    final List<Filter> filters = super.createConsoleMessageFilters();
    final ZeusRunConfiguration config = getConfig();
    final Project project = config.getProject();
    final Module module = config.getModule();
    String workingDir =
      module != null ? ZeusRunConfigurationType.ZeusRunConfigurationFactory.getWorkingDirectory(module) : project.getBasePath();
    addConsoleFilters(filters, project, config.getSdk(), workingDir);
    return filters;
  }
}
