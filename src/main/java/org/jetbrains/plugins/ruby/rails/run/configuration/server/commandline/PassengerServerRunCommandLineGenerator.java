/*
 * Shapes the Rails server command line for Phusion Passenger. The start subcommand replaces the
 * server name. Address and port go as -a and -p, together with a pool of one process spawned
 * conservatively. For RubyDebugRunner launches, the environment step installs the Passenger debug
 * initializer, clears all parameters and passes the debug port and verbose flag as environment
 * variables.
 */
package org.jetbrains.plugins.ruby.rails.run.configuration.server.commandline;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.ParametersList;
import com.intellij.execution.configurations.ParamsGroup;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.run.configuration.server.RailsServerRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.debugger.settings.RubyDebuggerSettings;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyCommandLineData;

public class PassengerServerRunCommandLineGenerator extends BaseRailsServerRunCommandLineGenerator {

    private static final String RUBYMINE_PASSENGER_DEBUG_RB = "rubymine_passenger_debug.rb";

    public PassengerServerRunCommandLineGenerator(final RailsServerRunConfiguration config) {
        super(config);
    }

    @Override
    public void addIpAddressAndPortParameters(@NotNull final String ipAddress, final int port, @NotNull final ParamsGroup params) {
        params.addParameter("-a");
        params.addParameter(ipAddress);

        params.addParameter("-p");
        params.addParameter(String.valueOf(port));

        // a single application process in the pool
        params.addParameter("--max-pool-size");
        params.addParameter("1");

        // conservative spawning of the application process
        params.addParameter("--spawn-method");
        params.addParameter("conservative");
    }

    @Override
    @Nullable
    public String getServerScript(final boolean isInDebugMode) {
        // A configured gem script path wins; otherwise the module's server script path is used.
        final String path = myConfig.getGemScriptPath();
        if (path != null) {
            return path;
        }
        return super.getServerScript(isInDebugMode);
    }

    @Override
    public void addServerParameter(@NotNull final String server,
                                   @NotNull final ParamsGroup params, final boolean isInDebugMode) {
        // Adds start as the subcommand whatever server name was chosen.
        params.addParameter("start");
    }

    @Override
    public void addEnvironmentVariables(final RailsServerRunConfiguration config, final RubyCommandLineData data, final String runnerId)
            throws ExecutionException {
        // Non-debug runs keep the command line and environment as built.
        if (!"RubyDebugRunner".equals(runnerId)) {
            return;
        }

        RailsServerInitializerUtil.setupDebugInitializer(config, runnerId, RUBYMINE_PASSENGER_DEBUG_RB, "Phusion Passenger");

        final GeneralCommandLine commandLine = data.getCommandLine();
        final Map<String, String> params = commandLine.getEnvironment();
        final ParametersList paramList = commandLine.getParametersList();

        // Clears every parameter built so far, so a debug run's command line has no arguments
        // left.
        paramList.clearAll();

        // The debug port is read from the command-line data and has to be present there.
        params.put("RUBYMINE_DEBUG_PORT", data.getUserData(RubyCommandLineData.DEBUG_PORT_KEY).toString());

        if (RubyDebuggerSettings.getInstance().getState().isVerboseOutput()) {
            params.put("RUBYMINE_DEBUG_VERBOSE", "true");
        }
    }
}
