/*
 * Builds the process command line for starting a Spork server from a SporkServerRunConfiguration.
 * It starts from the default Ruby command line and adds a script parameter group holding the
 * configured script path. After that comes a keyword for the chosen test framework, then the
 * user's script arguments. It also extends the console output filters with ones based on the
 * project, the SDK and the script's parent directory.
 */
package org.jetbrains.plugins.ruby.rails.preload.spork.run;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.ParamsGroup;
import com.intellij.execution.filters.Filter;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.vfs.VfsUtil;

import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyAbstractCommandLineState;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyCommandLineData;
import org.jetbrains.plugins.ruby.testing.SupportedTestFramework;

public class SporkServerRunCommandLineState extends RubyAbstractCommandLineState {
    private static final Logger LOG = Logger.getInstance(SporkServerRunCommandLineState.class);

    @NonNls
    private static final String SPORK_SERVER_PARAMS_GROUP_ID = "ruby.spork.run.script";

    public SporkServerRunCommandLineState(@NotNull final SporkServerRunConfiguration config, @NotNull ExecutionEnvironment env) {
        super(config, env, false);
    }

    @Override
    public SporkServerRunConfiguration getConfig() {
        // The cast holds because the only constructor accepts a SporkServerRunConfiguration and
        // hands it to the base class.
        return (SporkServerRunConfiguration) super.getConfig();
    }

    @Override
    protected RubyCommandLineData createRunCommandLine() throws ExecutionException {
        final SporkServerRunConfiguration config = getConfig();
        final String id = getRunnerId();
        final RubyCommandLineData data = createDefaultCommandLine(config, id);

        final GeneralCommandLine commandLine = data.getCommandLine();
        // The framework keyword and user arguments are added to this group after the script path,
        // so they reach the process in the order script, framework, arguments.
        final ParamsGroup scriptParamsGroup = addExecutionScriptGroup(SPORK_SERVER_PARAMS_GROUP_ID, data, commandLine, config.getScriptPath());

        final SupportedTestFramework testFramework = config.getTestFramework();
        final Sdk sdk = config.getSdk();
        assert sdk != null;


        // Maps the framework to the mode word passed to the script, e.g. TEST_UNIT becomes
        // "testunit". Any other constant fails the launch with an ExecutionException rather than
        // starting a server with no mode.
        switch (testFramework) {
            case RSPEC:
                scriptParamsGroup.addParameter("rspec");
                break;
            case CUCUMBER:
                scriptParamsGroup.addParameter("cucumber");
                break;
            case TEST_UNIT:
                scriptParamsGroup.addParameter("testunit");
                break;
            default:
                throw new ExecutionException("Unexpected framework: " + testFramework.name());
        }

        // The user arguments follow the mode word, so script args "-p 8989" with RSPEC give
        // "<script> rspec -p 8989".
        addParams(scriptParamsGroup, config.getScriptArgs());
        return data;
    }

    @Override
    public List<Filter> createConsoleMessageFilters() {
        // The base filters are kept and extended rather than replaced.
        List<Filter> result = super.createConsoleMessageFilters();

        final SporkServerRunConfiguration config = getConfig();
        addConsoleFilters(result, config.getProject(), config.getSdk(), VfsUtil.getParentDir(config.getScriptPath()));
        return result;
    }
}
