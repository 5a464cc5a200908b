/*
 * Builds and starts the process for a Rack run configuration. createRunCommandLine delegates to
 * the static createCommandLine, which starts from the default Ruby command line and appends one
 * runner parameter group: either the TorqueBox gem script with "run", or rackup with server, host,
 * port, environment and config.ru arguments taken from RackRunConfiguration.
 * createCommandLineAndProcessHandler adds a listener that, after the first output from the
 * process, opens the configured URL in a browser or starts the JavaScript debugger.
 * createConsoleMessageFilters adds filters from every registered RubyConsoleFilterProvider.
 */
package org.jetbrains.plugins.ruby.rack.run;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.ParamsGroup;
import com.intellij.execution.filters.Filter;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.ide.BrowserUtil;
import com.intellij.ide.browsers.JavaScriptDebuggerStarter;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.util.TimeoutUtil;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rack.RackUtil;
import org.jetbrains.plugins.ruby.rails.run.configuration.server.commandline.TorqueBoxServerRunCommandLineGenerator;
import org.jetbrains.plugins.ruby.ruby.run.PortForwarding;
import org.jetbrains.plugins.ruby.ruby.run.RubyConsoleFilterProvider;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyAbstractCommandLineState;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyCommandLineData;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RunConfigurationUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkAdditionalData;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkUtil;

public class RackRunCommandLineState extends RubyAbstractCommandLineState {
    @NonNls private static final String RACK_RUNNER_PARAMS_GROUP_ID = "ruby.rack.runner";

    public RackRunCommandLineState(RackRunConfiguration config, ExecutionEnvironment env) {
        super(config, env, false);
    }

    @Override
    public RackRunConfiguration getConfig() {
        // The constructor only accepts a RackRunConfiguration, so the config held by the base
        // class has that type for states built here.
        return (RackRunConfiguration) super.getConfig();
    }

    @Override
    protected RubyCommandLineData createRunCommandLine() throws ExecutionException {
        final RackRunConfiguration config = getConfig();
        final String runnerId = getRunnerId();

        return createCommandLine(config, runnerId);
    }

    @Override
    public Pair<RubyCommandLineData, ProcessHandler> createCommandLineAndProcessHandler() throws ExecutionException {
        final Pair<RubyCommandLineData, ProcessHandler> pair = super.createCommandLineAndProcessHandler();
        final ProcessHandler processHandler = pair.getSecond();

        // A null browser URL means no listener is added and nothing is opened when the server
        // starts.
        final String url = getConfig().getBrowserUrl();
        if (url != null) {
            // One-shot flag: the first output chunk schedules the launch, and every later
            // onTextAvailable call returns early, so the browser opens at most once per process.
            final Ref<Boolean> browserStarted = new Ref<>(false);
            processHandler.addProcessListener(new ProcessAdapter() {
                @Override
                public void onTextAvailable(@NotNull ProcessEvent event, @NotNull Key outputType) {
                    if (browserStarted.get()) {
                        return;
                    }
                    // Set before scheduling, so output that arrives while the pooled task sleeps
                    // cannot schedule a second launch.
                    browserStarted.set(true);
                    // Sleeps 5 seconds on a pooled thread to give the server time to start
                    // listening, then opens the browser via invokeLater.
                    ApplicationManager.getApplication().executeOnPooledThread(() -> {
                        TimeoutUtil.sleep(5000L);
                        // The browser or debugger start is moved off the pooled thread onto the UI
                        // thread.
                        ApplicationManager.getApplication().invokeLater(() -> {
                            if (isInRubyDebugMode() && getConfig().isLaunchJavascriptDebugger()) {
                                if (JavaScriptDebuggerStarter.Util.start(getConfig(), "http://" + getConfig().getHost() + ':' + getConfig().getPort() + '/')) {
                                    return;
                                }
                            }
                            BrowserUtil.browse(url);
                        });
                    });
                }
            });
        }
        return pair;
    }

    @Override
    public List<Filter> createConsoleMessageFilters() {
        // Filters from the base class are kept, and each provider's filter is appended; providers
        // that return null add nothing.
        final List<Filter> filters = super.createConsoleMessageFilters();
        final RackRunConfiguration config = getConfig();
        final Project project = config.getProject();
        // Providers get the directory holding the config.ru found for the module, not the
        // rackupConfig setting.
        final String workingDir = VfsUtil.getParentDir(config.getRackScriptPath());
        final Sdk sdk = config.getSdk();
        for(final RubyConsoleFilterProvider consoleFilterProvider : RubyConsoleFilterProvider.EP_NAME.getExtensions()) {
            final Filter filter = consoleFilterProvider.createFilter(project, workingDir, sdk);
            if(filter != null) {
                filters.add(filter);
            }
        }
        return filters;
    }

    public static RubyCommandLineData createCommandLine(@NotNull RackRunConfiguration config,
                                                        String runnerId) throws ExecutionException {
        final RubyCommandLineData data = createDefaultCommandLine(config, runnerId);
        Sdk sdk = config.getSdk();
        Module module = config.getModule();

        if (module != null && sdk != null) {
            // Exact, case-sensitive match against the display name "Torquebox". This branch
            // deploys first and then runs the gem script with the single argument "run"; host,
            // port, RACK_ENV and config.ru are not passed.
            if(config.getServer().equals(RackUtil.RackServers.TORQUEBOX.getServerName()))  {
                TorqueBoxServerRunCommandLineGenerator.doDeploy(config, config.getServer(), "");
                // Resolved from the gem script named after the server value; the assert only runs
                // when assertions are enabled.
                final String path = config.getGemScriptPath();
                assert (path != null);
                final GeneralCommandLine commandLine = data.getCommandLine();
                final RubySdkAdditionalData sdkAdditionalData = RubySdkUtil.getRubySdkAdditionalData(sdk);
                final ParamsGroup runnerParamsGroup =
                        addExecutionScriptGroup(RACK_RUNNER_PARAMS_GROUP_ID,
                                data,
                                commandLine,
                                sdkAdditionalData.getRunnerMappings(config),
                                sdkAdditionalData.getSdkSystemAccessor(),
                                path);
                addParams(runnerParamsGroup, "run");
            } else {
                final String path = RackUtil.findRackupExecutablePath(module, sdk);

                if (path != null) {
                    final GeneralCommandLine commandLine = data.getCommandLine();
                    final RubySdkAdditionalData sdkAdditionalData = RubySdkUtil.getRubySdkAdditionalData(sdk);
                    final ParamsGroup runnerParamsGroup =
                            addExecutionScriptGroup(RACK_RUNNER_PARAMS_GROUP_ID,
                                    data,
                                    commandLine,
                                    sdkAdditionalData.getRunnerMappings(config),
                                    sdkAdditionalData.getSdkSystemAccessor(),
                                    path);

                    // choose deployment server
                    final RackUtil.RackServers[] servers = RackUtil.RackServers.values();
                    // No -s is added for "default", and a stored name that matches no enum display
                    // name exactly, such as an empty string, also adds nothing; "Thin" becomes "-s
                    // thin".
                    final String serverName = config.getServer();
                    if(!serverName.equals(RackUtil.RackServers.DEFAULT.getServerName())) {
                        for(final RackUtil.RackServers server : servers) {
                            if(server.getServerName().equals(serverName)) {
                                addOption(runnerParamsGroup, "-s", server.getCommandOption());
                            }
                        }
                    }

                    // select network params
                    addOption(runnerParamsGroup, "-o", config.getHost());
                    // An empty host or port is skipped by addOption, but the port string is parsed
                    // right after, so it must be an integer or NumberFormatException propagates.
                    addOption(runnerParamsGroup, "-p", config.getPort());
                    final int portInt = Integer.valueOf(config.getPort());
                    // Forwards the remote port to the same local port, e.g. 9292 to 9292, on the
                    // configured host.
                    RunConfigurationUtil.addPortForwarding(data, PortForwarding.remoteToLocal(config.getHost(), portInt, portInt));

                    // use RACK_ENV environment variable
                    final Map<String, String> envs = config.getEnvs();
                    // Only the RACK_ENV entry becomes a rackup option, e.g. RACK_ENV=production
                    // adds "-E production"; other variables are not turned into options here.
                    for(final String env : envs.keySet()) {
                        if(env.equals(RackUtil.RACK_ENV)) {
                            addOption(runnerParamsGroup, "-E", envs.get(env));
                        }
                    }

                    final String configRu = config.getRackupConfig();
                    // The config.ru path goes last as a positional argument and is left out when
                    // empty.
                    if(!configRu.isEmpty()) {
                        runnerParamsGroup.addParameter(configRu);
                    }
                }
            }
        }

        return data;
    }

    /**
     * Adds the flag and its value as a pair, or neither when the value is empty; the value must
     * not be null.
     */
    private static void addOption(ParamsGroup paramsGroup, String option, String value) {
        if(!value.isEmpty()) {
            paramsGroup.addParametersString(option);
            paramsGroup.addParameter(value);
        }
    }
}
