/*
 * Shapes the TorqueBox launch. The server is started with run, bound with -b only, and gets no -e
 * argument, since the Rails environment goes to a separate deploy command. Before the server
 * starts, the environment step deploys the application by running the server gem's script with
 * deploy and checking its output. For RubyDebugRunner launches it first installs the debug
 * initializer. When a dispatcher port is known, that port and JRuby options are also passed
 * through the environment.
 */
package org.jetbrains.plugins.ruby.rails.run.configuration.server.commandline;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.ParamsGroup;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.registry.Registry;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.RubyGemExecutionContext;
import org.jetbrains.plugins.ruby.rails.ExternalRailsSettings;
import org.jetbrains.plugins.ruby.rails.run.configuration.server.RailsServerRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.run.RubyRunner;
import org.jetbrains.plugins.ruby.ruby.run.RunnerUtil;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyCommandLineData;
import org.jetbrains.plugins.ruby.ruby.run.context.RubyRunnerExecutionContext;
import org.jetbrains.plugins.ruby.utils.OSUtil;

public class TorqueBoxServerRunCommandLineGenerator extends BaseRailsServerRunCommandLineGenerator {

    private static final String RUBYMINE_TORQUEBOX_DEBUG_RB = "rubymine_torquebox_debug.rb";

    public TorqueBoxServerRunCommandLineGenerator(final RailsServerRunConfiguration config) {
        super(config);
    }

    @Override
    public void addEnvironmentVariables(final RailsServerRunConfiguration config, final RubyCommandLineData data, final String runnerId)
            throws ExecutionException {
        // The environment type becomes the deploy argument, e.g. development gives
        // --env=development.
        addDebugInfoAndDeploy(config, config.getServerType(), "--env=" + config.getRailsEnvironmentType(), data, runnerId);
    }


    @Override
    @Nullable
    public String getServerScript(final boolean isInDebugMode) {
        final String path = myConfig.getGemScriptPath();
        if (path != null) {
            return path;
        }
        return super.getServerScript(isInDebugMode);
    }

    @Override
    public void addServerParameter(@NotNull final String server,
                                   @NotNull final ParamsGroup params, final boolean isInDebugMode) {
        params.addParameter("run");
    }

    /**
     * Left empty because the environment reaches TorqueBox through the deploy parameters instead.
     */
    @Override
    public void addEnvironmentParameter(@NotNull final String railsEnvironment, @NotNull final ParamsGroup params) {
    }

    @Override
    public void addIpAddressAndPortParameters(@NotNull final String ipAddress, final int port,
                                              @NotNull final ParamsGroup params) {
        // The port is not passed; only -b and the address are added.
        params.addParameter("-b");
        params.addParameter(ipAddress);
    }

    public static void addDebugInfoAndDeploy(final AbstractRubyRunConfiguration config,
                                             final String serverType, final String deployParameters,
                                             final RubyCommandLineData data, final String runnerId) throws ExecutionException {
        // Only debug runs change the environment, but the deploy below happens for every runner.
        if ("RubyDebugRunner".equals(runnerId)) {
            RailsServerInitializerUtil.setupDebugInitializer(config, runnerId, RUBYMINE_TORQUEBOX_DEBUG_RB,
                    ExternalRailsSettings.getServerGemTitle(serverType));

            final GeneralCommandLine commandLine = data.getCommandLine();
            final Integer dispatcherPort = data.getCopyableUserData(RubyCommandLineData.DISPATCHER_KEY);
            // Without a dispatcher port, neither IDE_PROCESS_DISPATCHER nor the JRuby options are
            // set, though the initializer has still been installed.
            if (dispatcherPort != null) {
                final Map<String, String> params = commandLine.getEnvironment();
                params.put("IDE_PROCESS_DISPATCHER", dispatcherPort.toString());
                // Appended to any existing JRUBY_OPTS with a space between.
                OSUtil.appendToEnvVariable("JRUBY_OPTS",
                        "-X+O -J-Djruby.reflection=true -J-Djruby.compile.mode=OFF " +
                                "-J-Djruby.debug.fullTrace=true", params, " ");

            }
        }

        doDeploy(config, serverType, deployParameters);
    }

    public static void doDeploy(final AbstractRubyRunConfiguration config, final String serverType, final String deployParameters)
            throws ExecutionException {
        // Script path of the gem named by serverType for this SDK and module.
        final String path = RubyGemExecutionContext.getScriptPath(config.getSdk(), config.getModule(), serverType);

        final Sdk sdk = config.getSdk();
        // The deploy needs an SDK; this is only checked when assertions are enabled.
        assert sdk != null;

        final RubyRunner runner = RunnerUtil.getRunner(sdk, config.getModule());
        // Runs the script with deploy and the given parameters in the configuration's working
        // directory. It runs in the current thread, bounded by the registry value
        // command.line.execution.timeout.
        final RubyRunnerExecutionContext context = RubyRunnerExecutionContext.create(sdk, sdk.getHomePath(), path, "deploy",
                deployParameters)
                .withWorkingDirPath(config.getWorkingDirectory())
                .withProject(config.getProject())
                .inSameThread(Registry.intValue("command.line.execution.timeout"));

        final ProcessOutput processOutput = runner.execute(context);
        final String stdout = processOutput != null ? processOutput.getStdout() : null;
        // Success is judged only by Deployed: appearing in stdout. A null result or a missing
        // marker throws, and the message includes stderr when there was output.
        if (stdout == null || !stdout.contains("Deployed:")) {
            throw new ExecutionException("Failed to deploy " + (processOutput != null ? processOutput.getStderr() : ""));
        }
    }
}
