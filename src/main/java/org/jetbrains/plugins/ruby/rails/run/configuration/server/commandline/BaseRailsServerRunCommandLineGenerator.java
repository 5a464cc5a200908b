/*
 * Default command-line shaping for a Rails server launch: bind address, port, environment and
 * server name each become separate arguments in a ParamsGroup. The server script comes from the
 * module's server script path. Subclasses for specific servers override single steps, and the
 * environment-variable hook does nothing here.
 */
package org.jetbrains.plugins.ruby.rails.run.configuration.server.commandline;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.ParamsGroup;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.run.configuration.server.RailsServerRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyCommandLineData;

public class BaseRailsServerRunCommandLineGenerator implements RailsServerRunCommandLineGenerator {

    /**
     * Run configuration given at construction; getServerScript reads its module and dummy app
     * location, and subclasses read its gem script path.
     */
    protected final RailsServerRunConfiguration myConfig;

    public BaseRailsServerRunCommandLineGenerator(final RailsServerRunConfiguration config) {
        myConfig = config;
    }

    @Override
    public void addIpAddressAndPortParameters(@NotNull final String ipAddress, final int port, @NotNull final ParamsGroup params) {
        params.addParameter("-b");
        params.addParameter(ipAddress);
        params.addParameter("-p");
        params.addParameter(String.valueOf(port));
    }

    @Override
    public void addEnvironmentParameter(@NotNull final String railsEnvironment, @NotNull final ParamsGroup params) {
        params.addParameter("-e");
        params.addParameter(railsEnvironment);
    }

    @Override
    public void addServerParameter(@NotNull final String server,
                                   @NotNull final ParamsGroup params, final boolean isInDebugMode) {
        // A server named Default in any letter case adds nothing, the name puma is rewritten to
        // Puma, and any other name is passed as given, e.g. webrick stays webrick.
        if (!"Default".equalsIgnoreCase(server)) {
            params.addParameter("puma".equals(server) ? "Puma" : server);
        }
    }

    @Override
    @Nullable
    public String getServerScript(final boolean isInDebugMode) {
        return RailsServerRunConfiguration.getServerScriptPathByModule(myConfig.getModule(), myConfig.getDummyAppLocation());
    }

    /**
     * No extra environment is set for the base case.
     */
    @Override
    public void addEnvironmentVariables(final RailsServerRunConfiguration config, final RubyCommandLineData data, final String runnerId)
            throws ExecutionException {
    }
}
