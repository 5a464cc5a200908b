/*
 * Shapes the Rails server command line for JRuby. Only the port is passed, the server argument is
 * replaced by --threadsafe, and a gem script path from the configuration wins over the module's
 * server script. When the runner is RubyDebugRunner, the environment step installs a debug
 * initializer and replaces every command parameter with a single -X+O. It then passes the debug
 * port, JVM options and the verbose flag through environment variables.
 */
package org.jetbrains.plugins.ruby.rails.run.configuration.server.commandline;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.ParametersList;
import com.intellij.execution.configurations.ParamsGroup;

import java.util.Collection;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.ExternalRailsSettings;
import org.jetbrains.plugins.ruby.rails.run.configuration.server.RailsServerRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.debugger.settings.RubyDebuggerSettings;
import org.jetbrains.plugins.ruby.ruby.run.PortForwarding;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyCommandLineData;
import org.jetbrains.plugins.ruby.utils.OSUtil;

public class JRubyServerRunCommandLineGenerator extends BaseRailsServerRunCommandLineGenerator {

    /**
     * Name of the bundled initializer script that is copied into config/initializers for debug
     * runs.
     */
    private static final String RUBYMINE_JRUBY_DEBUG_RB = "rubymine_jruby_debug.rb";

    public JRubyServerRunCommandLineGenerator(final RailsServerRunConfiguration config) {
        super(config);
    }

    /**
     * The bind address is ignored; only -p and the port are added, e.g. port 3000 gives -p 3000.
     */
    @Override
    public void addIpAddressAndPortParameters(@NotNull final String ipAddress, final int port, @NotNull final ParamsGroup params) {
        params.addParameter("-p");
        params.addParameter(String.valueOf(port));
    }

    @Override
    public void addEnvironmentVariables(final RailsServerRunConfiguration config, final RubyCommandLineData data, final String runnerId)
            throws ExecutionException {
        // Non-debug runs leave the command line and environment untouched.
        if (!"RubyDebugRunner".equals(runnerId)) {
            return;
        }

        RailsServerInitializerUtil.setupDebugInitializer(config, runnerId, RUBYMINE_JRUBY_DEBUG_RB,
                ExternalRailsSettings.getServerGemTitle(config.getServerType()));

        final GeneralCommandLine commandLine = data.getCommandLine();
        final Map<String, String> params = commandLine.getEnvironment();
        final ParametersList paramList = commandLine.getParametersList();

        // Drops every parameter added earlier by the other steps, so after this only -X+O is left
        // as an argument.
        paramList.clearAll();
        commandLine.addParameter("-X+O");

        final Collection<PortForwarding> portForwardingDescription = data.getUserData(RubyCommandLineData.PORT_FORWARDING_KEY);
        // The remote port of the first port-forwarding entry becomes the debug port, so the
        // collection has to hold at least one entry.
        params.put("RUBYMINE_DEBUG_PORT", String.valueOf(portForwardingDescription.iterator().next().getRemotePort()));
        // Appended to any existing JRUBY_OPTS with a space between, passing JVM system properties
        // through -J.
        OSUtil.appendToEnvVariable("JRUBY_OPTS", "-J-Djruby.objectspace.enabled=true -J-Djruby.compile.mode=OFF " +
                "-J-Djruby.debug.fullTrace=true", params, " ");

        if (RubyDebuggerSettings.getInstance().getState().isVerboseOutput()) {
            params.put("RUBYMINE_DEBUG_VERBOSE", "true");
        }
    }

    @Override
    @Nullable
    public String getServerScript(final boolean isInDebugMode) {
        // A gem script path set on the configuration takes precedence; only when it is null does
        // the base module lookup apply.
        final String path = myConfig.getGemScriptPath();
        if (path != null) {
            return path;
        }
        return super.getServerScript(isInDebugMode);
    }

    @Override
    public void addServerParameter(@NotNull final String server,
                                   @NotNull final ParamsGroup params, final boolean isInDebugMode) {
        params.addParameter("--threadsafe");
    }
}
