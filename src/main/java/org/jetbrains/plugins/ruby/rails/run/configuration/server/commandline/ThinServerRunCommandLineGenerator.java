/*
 * Shapes the Rails server command line for Thin. The start subcommand takes the place of the
 * server name, and address and port are passed as -a and -p. A configured gem script path wins
 * over the module's server script. Environment parameter and environment variables keep the base
 * behaviour.
 */
package org.jetbrains.plugins.ruby.rails.run.configuration.server.commandline;

import com.intellij.execution.configurations.ParamsGroup;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.run.configuration.server.RailsServerRunConfiguration;

public class ThinServerRunCommandLineGenerator extends BaseRailsServerRunCommandLineGenerator {

    private final static String PARAMETER_START = "start";
    private final static String IP_ADDRESS_BOUND_PARAMETER_NAME = "-a";
    private final static String PORT_PARAMETER_NAME = "-p";

    public ThinServerRunCommandLineGenerator(final RailsServerRunConfiguration config) {
        super(config);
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
        // The chosen server name is not passed; Thin always gets start.
        params.addParameter(PARAMETER_START);
    }

    @Override
    public void addIpAddressAndPortParameters(@NotNull final String ipAddress, final int port,
                                              @NotNull final ParamsGroup params) {
        params.addParameters(IP_ADDRESS_BOUND_PARAMETER_NAME, ipAddress,
                PORT_PARAMETER_NAME, String.valueOf(port));
    }
}
