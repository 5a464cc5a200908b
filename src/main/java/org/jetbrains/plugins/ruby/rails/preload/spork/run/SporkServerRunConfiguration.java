/*
 * Defines a run configuration for a Spork server script. It keeps the chosen test framework, which
 * starts as RSPEC, on top of the script-path settings it inherits. Before running, it checks the
 * SDK, then the script file, then the working directory. It creates the settings editor and the
 * SporkServerRunCommandLineState that builds the actual process. Persistence first runs the base
 * class's read or write and then a shared externalizer. That externalizer handles the data this
 * class adds.
 */
package org.jetbrains.plugins.ruby.rails.preload.spork.run;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.WriteExternalException;
import com.intellij.openapi.util.text.StringUtil;

import java.io.File;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfigurationWithScriptPath;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RunConfigurationUtil;
import org.jetbrains.plugins.ruby.testing.SupportedTestFramework;

public class SporkServerRunConfiguration extends AbstractRubyRunConfigurationWithScriptPath<SporkServerRunConfiguration> implements SporkServerRunConfigurationParams {

    /**
     * SporkServerRunCommandLineState switches on this value, so it must stay non-null and be
     * RSPEC, CUCUMBER or TEST_UNIT. Any other value makes the launch fail.
     */
    private SupportedTestFramework myTestFramework = SupportedTestFramework.RSPEC;

    public SporkServerRunConfiguration(Project project, ConfigurationFactory factory) {
        super(project, factory);
    }

    @Override
    protected String getSerializationId() {
        // The constant string is returned to the base class as this configuration's serialization
        // id.
        return "SPORK_RUN_CONFIG";
    }

    @Override
    public SupportedTestFramework getTestFramework() {
        return this.myTestFramework;
    }

    @Override
    public void setTestFramework(@NotNull SupportedTestFramework testFramework) {
        myTestFramework = testFramework;
    }

    @Override
    @NotNull
    protected SettingsEditor<SporkServerRunConfiguration> createConfigurationEditor() {
        return new SporkServerRunConfigurationEditor(getProject(), this);
    }

    @Override
    protected RunProfileState createCommandLineState(@NotNull ExecutionEnvironment env) throws ExecutionException {
        return new SporkServerRunCommandLineState(this, env);
    }

    @Override
    protected void validateConfiguration(boolean isExecution) throws Exception {
        // Each check receives isExecution, which is passed on to RunConfigurationUtil to choose
        // the exception raised on failure. The SDK is checked first, then the script, then the
        // working directory.
        RunConfigurationUtil.inspectSDK(this, isExecution);

        inspectScript(isExecution);
        inspectWorkingDir(isExecution);
    }

    protected void inspectWorkingDir(final boolean isExecution) throws Exception {
        RunConfigurationUtil.inspectWorkingDirectory(false, this, isExecution);
    }

    protected void inspectScript(final boolean isExecution) throws Exception {
        String scriptPath = getScriptPath();
        // An empty or null path is reported before a File is built from it.
        if (StringUtil.isEmpty(scriptPath)) {
            RunConfigurationUtil.throwExecutionOrRuntimeException(RBundle.message("spork.server.run.configuration.script.not.specified"), isExecution);
        }
        // The two checks separate a missing path from one that exists but is not a regular file. A
        // directory, for example, passes exists() and fails isFile().
        File script = new File(scriptPath);
        if (!script.exists()) {
            RunConfigurationUtil.throwExecutionOrRuntimeException(RBundle.message("spork.server.run.configuration.script.not.exists"), isExecution);
        }
        if (!script.isFile()) {
            RunConfigurationUtil.throwExecutionOrRuntimeException(RBundle.message("spork.server.run.configuration.script.is.not.file"), isExecution);
        }
    }

    @Override
    public void readExternal(@NotNull final Element element) throws InvalidDataException {
        // The base fields are read first and then the externalizer's. writeExternal follows the
        // same order, so saved and loaded data line up.
        super.readExternal(element);
        SporkServerRunConfigurationExternalizer.getInstance().readExternal(this, element);
    }

    @Override
    public void writeExternal(@NotNull final Element element) throws WriteExternalException {
        super.writeExternal(element);
        SporkServerRunConfigurationExternalizer.getInstance().writeExternal(this, element);
    }

    /**
     * Copies the inherited script-path settings through the base copyParams, then the test
     * framework. Because it is static, it works on any two params objects, not only on
     * configurations.
     */
    public static void copyParams(SporkServerRunConfigurationParams fromParams,
                                  SporkServerRunConfigurationParams toParams) {
        AbstractRubyRunConfigurationWithScriptPath.copyParams(fromParams, toParams);
        toParams.setTestFramework(fromParams.getTestFramework());
    }
}
