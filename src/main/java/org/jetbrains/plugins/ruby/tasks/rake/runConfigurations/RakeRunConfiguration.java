/*
 * Defines a Rake run configuration: it stores the task name, its argument string, the attached
 * test frameworks, three rake switches and a TESTOPTS string, and checks them before a run.
 * Validation checks the SDK, the working directory, the task name, the rake gem script and the
 * Rakefile, in that order. createCommandLine picks a Zeus, Spring or plain rake script and adds
 * the enabled switches. It then adds the task, with its bracketed arguments, and any key=value
 * arguments. Persistence runs the superclass first, then hands the rake-specific fields to
 * RakeRunConfigurationExternalizer.
 */
package org.jetbrains.plugins.ruby.tasks.rake.runConfigurations;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.ParamsGroup;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.WriteExternalException;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.preload.PreLoadUtil;
import org.jetbrains.plugins.ruby.rails.preload.spring.SpringUtil;
import org.jetbrains.plugins.ruby.rails.preload.zeus.ZeusUtil;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyAbstractCommandLineState;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyCommandLineData;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RunConfigurationUtil;
import org.jetbrains.plugins.ruby.ruby.run.configuration.TaskRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkAdditionalData;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkUtil;
import org.jetbrains.plugins.ruby.tasks.rake.RakeUtil;
import org.jetbrains.plugins.ruby.testing.SupportedTestFramework;

public class RakeRunConfiguration extends AbstractRubyRunConfiguration<RakeRunConfiguration>
        implements RakeRunConfigurationParams, TaskRunConfiguration {
    /**
     * Id of the parameter group that holds the runner script and every argument added after it in
     * createCommandLine.
     */
    @NonNls
    private static final String RAKE_RUNNER_PARAMS_GROUP_ID = "ruby.rake.runner";

    // the variable must never be in null state
    private String myTaskName = "";
    @NotNull
    private String myTaskArgs = "";
    /**
     * Starts as an empty immutable list; the setter replaces it with the caller's list rather than
     * adding to it.
     */
    private List<SupportedTestFramework> myFrameworks = Collections.emptyList();

    /**
     * Each flag maps to one rake switch added by createCommandLine: --trace, --dry-run and
     * --prereqs.
     */
    private boolean myOptionTraceEnabled;
    private boolean myOptionDryrunEnabled;
    private boolean myOptionPrereqsEnabled;
    /**
     * Merged into the TESTOPTS environment variable only when non-empty.
     */
    private String myTestopts = "";

    public RakeRunConfiguration(Project project, ConfigurationFactory configurationFactory) {
        super(project, configurationFactory);
    }

    /**
     * Copies all seven parameters through the interface getters and setters; the framework list is
     * passed on as is, not copied here.
     */
    public static void copyParams(RakeRunConfigurationParams fromParams,
                                  RakeRunConfigurationParams toParams) {
        toParams.setTaskName(fromParams.getTaskName());
        toParams.setTaskArgs(fromParams.getTaskArgs());
        toParams.setAttachedTestFrameworks(fromParams.getAttachedTestFrameworks());
        toParams.setOptionTrace(fromParams.isOptionTraceEnabled());
        toParams.setOptionDryrun(fromParams.isOptionDryrunEnabled());
        toParams.setOptionPrereqs(fromParams.isOptionPrereqsEnabled());
        toParams.setTestopts(fromParams.getTestopts());
    }

    @Override
    protected String getSerializationId() {
        return RakeRunConfigurationExternalizer.getInstance().getID();
    }

    @Override
    protected void validateConfiguration(boolean isExecution) throws Exception {
        RunConfigurationUtil.inspectSDK(this, isExecution);
        RunConfigurationUtil.inspectWorkingDirectory(true, this, isExecution);
        inspectRakeTaskName(this, isExecution);
        inspectRakeExecutable(this, isExecution);
        inspectRakeFile(this, isExecution);
    }

    private static void inspectRakeTaskName(RakeRunConfiguration configuration,
                                            boolean isExecution) throws Exception {
        // A whitespace-only name counts as missing.
        if (StringUtil.isEmpty(StringUtil.notNullize(configuration.getTaskName()).trim())) {
            final String msg = RBundle.message("run.configuration.rake.validation.error.no.task");
            RunConfigurationUtil.throwExecutionOrRuntimeException(msg, isExecution);
        }
    }

    private static void inspectRakeExecutable(RakeRunConfiguration configuration,
                                              boolean isExecution) throws Exception {
        final Sdk sdk = configuration.getSdk();
        assert sdk != null;
        // The same lookup createCommandLine uses when no preloader is chosen; null here means the
        // rake gem script was not found for this SDK.
        final String scriptPath = RakeUtil.getRakeGemExecutableScriptPath(configuration.getModule(), sdk);
        if (scriptPath == null) {
            final String msg = RBundle.message("run.configuration.rake.validation.error.no.gem", sdk.getName());
            RunConfigurationUtil.throwExecutionOrRuntimeException(msg, isExecution);
        }
    }

    private static void inspectRakeFile(RakeRunConfiguration configuration,
                                        boolean isExecution) throws Exception {
        final String workDirPath = configuration.getWorkingDirectory();
        assert !StringUtil.isEmpty(workDirPath);
        if (!RakeUtil.rakeFileExists(LocalFileSystem.getInstance().findFileByPath(workDirPath))) {
            final String msg = RBundle.message("run.configuration.rake.validation.error.no.rakefile");
            RunConfigurationUtil.throwExecutionOrRuntimeException(msg, isExecution);
        }
    }

    @Override
    @NotNull
    protected SettingsEditor<RakeRunConfiguration> createConfigurationEditor() {
        return new RakeRunConfigurationEditor(getProject(), this);
    }

    @Override
    protected RunProfileState createCommandLineState(@NotNull ExecutionEnvironment environment) throws ExecutionException {
        return new RakeRunCommandLineState(this, environment);
    }

    @Override
    public void readExternal(@NotNull Element element) throws InvalidDataException {
        // The superclass reads its fields first, then the externalizer reads the rake fields from
        // the same element; writeExternal keeps the same order.
        super.readExternal(element);
        RakeRunConfigurationExternalizer.getInstance().readExternal(this, element);
    }

    @Override
    public void writeExternal(@NotNull Element element) throws WriteExternalException {
        super.writeExternal(element);
        RakeRunConfigurationExternalizer.getInstance().writeExternal(this, element);
    }

    public RubyCommandLineData createCommandLine(String runnerId,
                                                 boolean shouldAttachTestRunnerConsole) throws ExecutionException {
        final RubyCommandLineData data = RubyAbstractCommandLineState.createDefaultCommandLine(this, runnerId);
        final GeneralCommandLine commandLine = data.getCommandLine();
        final Map<String, String> envMap = commandLine.getEnvironment();

        final Sdk sdk = getSdk();
        assert sdk != null;
        final RubySdkAdditionalData sdkAdditionalData = RubySdkUtil.getRubySdkAdditionalData(sdk);

        // Test-runner environment options are set only when a test console is attached.
        if (shouldAttachTestRunnerConsole) {
            configureRakeTestFrameworksSupport(envMap, getAttachedTestFrameworks());
        }

        // Both preloaders need the runner id to allow preloading. Zeus is chosen over Spring when
        // both apply, so at most one of them is used.
        final boolean preLoaderAllowed = RubyAbstractCommandLineState.preLoaderAllowed(runnerId);
        final boolean useZeus = preLoaderAllowed && PreLoadUtil.PreLoadServer.Zeus.isRunning(getModule());
        final boolean useSpring = preLoaderAllowed && SpringUtil.isSpringAvailable(getModule());

        final String rakeGemExecutableScriptPath;
        if (useZeus) {
            rakeGemExecutableScriptPath = ZeusUtil.getZeusExecutable(getModule(), sdk);
        } else {
            if (useSpring) {
                rakeGemExecutableScriptPath = SpringUtil.getSpringExecutable(getModule(), sdk);
            } else {
                rakeGemExecutableScriptPath = RakeUtil.getRakeGemExecutableScriptPath(getModule(), sdk);
            }
        }
        // Holds only if the chosen lookup found a script; for the plain rake case,
        // inspectRakeExecutable checks the same lookup during validation.
        assert rakeGemExecutableScriptPath != null: "rake executable path must not be null here";

        final ParamsGroup runnerParamsGroup = RubyAbstractCommandLineState.addExecutionScriptGroup(
                RAKE_RUNNER_PARAMS_GROUP_ID,
                data,
                commandLine,
                sdkAdditionalData.getRunnerMappings(this),
                sdkAdditionalData.getSdkSystemAccessor(),
                rakeGemExecutableScriptPath);

        // With a preloader, the group's script is Zeus or Spring, so the rake executable goes in
        // as its first argument. For example, the group becomes spring, then rake, then --trace,
        // then db:migrate.
        if (useZeus || useSpring) {
            final String rakeExecutable = RakeUtil.getRakeExecutable(getModule());
            runnerParamsGroup.addParameter(rakeExecutable);
        }

        if (useZeus) {
            // RAILS_ENV is removed from the child environment whenever Zeus is used.
            envMap.remove("RAILS_ENV");
        }

        // Switches come before the task, so the resulting order is trace, dry-run, prereqs, then
        // the task and its key=value arguments.
        if (isOptionTraceEnabled()) {
            runnerParamsGroup.addParameter("--trace");
        }
        if (isOptionDryrunEnabled()) {
            runnerParamsGroup.addParameter("--dry-run");
        }
        if (isOptionPrereqsEnabled()) {
            runnerParamsGroup.addParameter("--prereqs");
        }
        final String testopts = getTestopts();
        if (StringUtil.isNotEmpty(testopts)) {
            // Merged with any TESTOPTS value already in the environment rather than replacing it.
            RakeRunConfigurationUtil.mergeWithCurrentOPTs(envMap, testopts, "TESTOPTS");
        }

        configureArguments(runnerParamsGroup);

        return data;
    }

    /**
     * Appends TeamCity formatter options to SPEC_OPTS when RSpec is attached. It then lets every
     * registered provider change the environment for the attached frameworks.
     */
    private static void configureRakeTestFrameworksSupport(@NotNull Map<String, String> envMap,
                                                           @NotNull List<? extends SupportedTestFramework> attachedTestFrameworks) {
        if (attachedTestFrameworks.contains(SupportedTestFramework.RSPEC)) {
            final String specRunnerInitString =
                    "--require teamcity/spec/runner/formatter/teamcity/formatter " +
                    "--format Spec::Runner::Formatter::TeamcityFormatter";
            RakeRunConfigurationUtil.mergeWithCurrentOPTs(envMap, specRunnerInitString, "SPEC_OPTS");
        }
        // Providers run in extension-list order and share the same env map, so each one sees the
        // changes made by the providers before it.
        for (RakeRunCommandLineModifierProvider provider : RakeRunCommandLineModifierProvider.EXTENSION_POINT_NAME.getExtensionList()) {
            provider.processCommandLine(attachedTestFrameworks, envMap);
        }
    }

    /**
     * Splits the argument string on whitespace. Tokens of the form key=value become separate
     * parameters; all other tokens are joined in brackets after the task. For example, task test
     * with arguments "a b VERBOSE=1" gives test[a b] and then VERBOSE=1.
     */
    private void configureArguments(final ParamsGroup runnerParamsGroup) {
        final List<String> keyValueArgs = new ArrayList<String>();
        final List<String> bracketArgs = new ArrayList<String>();
        for (String parameter : getTaskArgs().split("\\s+")) {
            // Leading whitespace, or an empty string, yields an empty first token from split; that
            // token is skipped here.
            if (StringUtil.isNotEmpty(parameter)) {
                // Needs at least one non-space character on each side, so "=x" or "x=" goes into
                // the brackets instead.
                if (parameter.matches("\\S+=\\S+")) {
                    keyValueArgs.add(parameter);
                } else {
                    bracketArgs.add(parameter);
                }
            }
        }
        // Changes the stored task name itself, so a bracketed suffix typed into the name is
        // dropped before the bracket arguments are added.
        cleanUpTaskName();
        final String presentableTaskName = myTaskName + buildBracketArgs(bracketArgs);
        // With an empty task name and no bracket arguments, no task parameter is added, and only
        // the key=value arguments follow the switches.
        if (!presentableTaskName.isEmpty()) {
            runnerParamsGroup.addParameter(presentableTaskName);
        }
        for (String arg : keyValueArgs) {
            runnerParamsGroup.addParameter(arg);
        }
    }

    /**
     * Joins tokens with single spaces inside one pair of brackets; an empty list yields an empty
     * string, so nothing is appended to the task name.
     */
    private static String buildBracketArgs(List<String> bracketArgs) {
        final StringBuilder builder = new StringBuilder();
        if (!bracketArgs.isEmpty()) {
            int size = bracketArgs.size();
            builder.append("[");
            for (int i = 0; i < size; i++) {
                builder.append(bracketArgs.get(i));
                if (i < size - 1) {
                    builder.append(" ");
                }
            }
            builder.append("]");
        }
        return builder.toString();
    }

    private void cleanUpTaskName() {
        // Must match the whole name. The greedy first group keeps all but the last bracket pair,
        // so "a[b][c]" becomes "a[b]", and a name containing spaces is left as is.
        final Pattern pattern = Pattern.compile("(\\S+)(\\[\\S+\\])");
        final Matcher matcher = pattern.matcher(myTaskName);
        if (matcher.matches()) {
            myTaskName = matcher.group(1);
        }
    }

    @Override
    public String getTaskName() {
        return myTaskName;
    }

    @NotNull
    @Override
    public String getTaskArgs() {
        return myTaskArgs;
    }

    @NotNull
    @Override
    public List<SupportedTestFramework> getAttachedTestFrameworks() {
        return myFrameworks;
    }

    @Override
    public void setTaskName(@Nullable String name) {
        // Null becomes an empty string, which keeps the task name non-null, as the field comment
        // requires.
        myTaskName = StringUtil.notNullize(name);
    }

    @Override
    public void setTaskArgs(@Nullable String args) {
        // Same null-to-empty rule as the task name, matching the @NotNull getter.
        myTaskArgs = StringUtil.notNullize(args);
    }

    @Override
    public void setAttachedTestFrameworks(@NotNull List<SupportedTestFramework> frameworks) {
        // Stores the caller's list reference directly.
        myFrameworks = frameworks;
    }

    @Override
    public boolean isOptionTraceEnabled() {
        return myOptionTraceEnabled;
    }

    @Override
    public boolean isOptionDryrunEnabled() {
        return myOptionDryrunEnabled;
    }

    @Override
    public boolean isOptionPrereqsEnabled() {
        return myOptionPrereqsEnabled;
    }

    @NotNull
    @Override
    public String getTestopts() {
        return myTestopts;
    }

    @Override
    public void setOptionTrace(boolean enabled) {
        myOptionTraceEnabled = enabled;
    }

    @Override
    public void setOptionDryrun(boolean enabled) {
        myOptionDryrunEnabled = enabled;
    }

    @Override
    public void setOptionPrereqs(boolean enabled) {
        myOptionPrereqsEnabled = enabled;
    }

    @Override
    public void setTestopts(@NotNull String options) {
        // Unlike the name and argument setters, this one does not convert null.
        myTestopts = options;
    }
}
