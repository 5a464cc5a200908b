/*
 * Defines a Cucumber test run configuration for Ruby modules. It holds the runner settings: extra
 * options, name and tag filters, verbose and backtrace flags, a preload server, and an optional
 * custom runner script. validateConfiguration checks these settings in a fixed order before any
 * run, and execution is handed to CucumberRunCommandLineState. Settings are saved by the base
 * class first and then by CucumberRunConfigurationExternalizer. Every failed check passes its
 * message and the forRun flag to RunConfigurationUtil.throwExecutionOrRuntimeException.
 */
package org.jetbrains.plugins.ruby.cucumber.run;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.WriteExternalException;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.cucumber.psi.GherkinFileType;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.cucumber.CucumberUtil;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.rails.RailsUtil;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.rails.preload.PreLoadUtil;
import org.jetbrains.plugins.ruby.rails.preload.zeus.ZeusUtil;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractTestRunConfigurationWithTestPath;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RunConfigurationUtil;
import org.jetbrains.plugins.ruby.testing.PreloadedTestRunConfiguration;

public class CucumberRunConfiguration extends AbstractTestRunConfigurationWithTestPath<CucumberRunConfiguration>
        implements BaseCucumberRunConfiguration, PreloadedTestRunConfiguration {

    /**
     * Glob that matches files with the Gherkin default extension at any depth below the search
     * root.
     */
    @NonNls
    public static final String DEFAULT_TESTS_SEARCH_MASK = "**/*." + GherkinFileType.INSTANCE.getDefaultExtension();

    /**
     * These text fields start empty, and their setters pass input through notNullize, so the
     * getters never return null.
     */
    private String myRunnerArgs = "";
    private String myNamesFilter = "";
    private String myTagsFilter = "";
    private boolean myVerboseEnabled = false;
    private boolean myBacktraceEnabled = false;

    /**
     * Defaults to None, meaning no preload server; isBundlerContextAllowed reads it.
     */
    @NotNull private PreLoadUtil.PreLoadServer myPreloadServer = PreLoadUtil.PreLoadServer.None;
    private boolean myUseCustomCucumberRunner = false;
    /**
     * Stored through asSysIndependentPath, and its getter trims and notNullizes it, so the getter
     * can differ from the raw stored text.
     */
    private String myCustomCucumberRunnerPath = "";

    public CucumberRunConfiguration(Project project, ConfigurationFactory configurationFactory) {
        super(project, configurationFactory);
        // Registers the log under this identifier; getLogTitle and getDefaultLogFileName supply
        // the tab title and file name that go with it.
        registerLog("RUBY_CUCUMBER");
    }

    @Override
    protected String getSerializationId() {
        return "CUCUMBER_RUN_CONFIG_SETTINGS_ID";
    }

    @Override
    protected void validateConfiguration(boolean forRun) throws Exception {
        RunConfigurationUtil.inspectSDK(this, forRun);
        RunConfigurationUtil.inspectWorkingDirectory(false, this, forRun);

        // Feature path and tag filter checks are shared with other Cucumber configurations through
        // BaseCucumberRunConfigurationUtil.
        BaseCucumberRunConfigurationUtil.inspectFeatureFileOrFolderPath(this, forRun);
        BaseCucumberRunConfigurationUtil.inspectTagsFilter(this, forRun);

        // The Rails cucumber support check runs before the executable check, so a Rails 3+ module
        // missing cucumber-rails support reports that message first.
        inspectConfiguredCucumberSupport(forRun);

        // Only one launch path is checked: the custom script when the flag is set, otherwise the
        // cucumber executable resolved from the module or SDK.
        if (shouldUseCustomCucumberRunner()) {
            inspectCustomRunnerScript(forRun);
        }
        else {
            inspectCucumberExecutable(forRun);
        }

        // The gem version check comes last and is silently skipped when there is no SDK or the GUI
        // runner is off.
        inspectCucumberVersion(forRun);
    }

    private void inspectCustomRunnerScript(boolean forRun) throws Exception {
        // The path is trimmed again here, so a value of only spaces counts as empty and gives the
        // "not exists" message.
        final String scriptPath = getCustomCucumberRunnerPath().trim();
        if (StringUtil.isEmpty(scriptPath)) {
            RunConfigurationUtil.throwExecutionOrRuntimeException(RBundle.message("cucumber.run.configuration.test.custom.runner.not.exists"), forRun);
        }
        // The path is resolved through the local virtual file system, so it must name a file that
        // is present on disk.
        final VirtualFile script = LocalFileSystem.getInstance().findFileByPath(scriptPath);
        if (script == null || !script.exists()) {
            RunConfigurationUtil.throwExecutionOrRuntimeException(RBundle.message("cucumber.run.configuration.test.custom.runner.not.exists"), forRun);
        }
        if (script.isDirectory()) {
            RunConfigurationUtil.throwExecutionOrRuntimeException(RBundle.message("cucumber.run.configuration.test.script.is.dir", scriptPath), forRun);
        }
    }

    /**
     * Checks that the cucumber gem is new enough for the GUI runner, using
     * CucumberUtil.checkIfVersionIsSupported against getMinimalSupportedVersion.
     */
    private void inspectCucumberVersion(boolean forRun) throws Exception {
        final Sdk sdk = getSdk();
        if (sdk == null) {
            return;
        }
        if (!CucumberRunCommandLineState.isGUIRunnerEnabled(this)) {
            return;
        }

        // With an alternative SDK, the latest cucumber gem installed in that SDK is checked, and a
        // missing gem is an error. With a custom runner this branch checks nothing.
        if (shouldUseAlternativeSdk()) {
            if (!shouldUseCustomCucumberRunner()) {
                final GemInfo installedCucumberGem = CucumberUtil.findLatestCucumberGemIn(getModule(), sdk);

                if (installedCucumberGem != null) {
                    if (!CucumberUtil.checkIfVersionIsSupported(installedCucumberGem.getVersion())) {
                        final String msg = RBundle.message("cucumber.run.configuration.cucumber.gem.version.isnt.supported",
                                                           installedCucumberGem,
                                                           CucumberUtil.getMinimalSupportedVersion(),
                                                           sdk.getName());
                        RunConfigurationUtil.throwExecutionOrRuntimeException(msg, forRun);
                    }
                }
                else {
                    final String msg = RBundle.message("cucumber.run.configuration.test.no.gem.in.sdk", sdk.getName());
                    RunConfigurationUtil.throwExecutionOrRuntimeException(msg, forRun);
                }
            }
        }
        else {
            // Without an alternative SDK, only the gem attached to the module is checked. No
            // module or no attached gem passes here, and inspectCucumberExecutable reports a
            // missing executable instead.
            final Module module = getModule();
            
            if (module != null) {
                final GemInfo attachedCucumberGem = CucumberUtil.getAttachedCucumberGem(module);
                
                if (attachedCucumberGem != null) {
                    final String attachedCucumberGemVersion = attachedCucumberGem.getVersion();
                    if (!CucumberUtil.checkIfVersionIsSupported(attachedCucumberGemVersion)) {
                        final String msg = RBundle.message("cucumber.run.configuration.cucumber.gem.version.isnt.supported",
                                                           attachedCucumberGemVersion,
                                                           CucumberUtil.getMinimalSupportedVersion(),
                                                           sdk.getName());
                        RunConfigurationUtil.throwExecutionOrRuntimeException(msg, forRun);
                    }
                }
            }
        }
    }

    /**
     * Applies only to modules with a Rails facet on Rails 3 or newer, where cucumber-rails support
     * must look enabled in the module's SDK.
     */
    private void inspectConfiguredCucumberSupport(boolean forRun) throws Exception {
        final Module module = getModule();
        if (module == null) {
            return;
        }
        final Sdk sdk = getSdk();
        // Expects an SDK whenever a module is set, since validateConfiguration runs inspectSDK
        // before this.
        assert sdk != null;

        if (RailsFacetUtil.hasRailsSupport(module) && RailsUtil.isRails3OrNewerApplication(module)) {
            if (!CucumberUtil.isCucumberRailsSupportProbablyEnabled(module, sdk)) {
                final String msg = RBundle.message("cucumber.run.configuration.cucumber.rails.support.isnt.attached");
                RunConfigurationUtil.throwExecutionOrRuntimeException(msg, forRun);
            }
            return;
        }
    }

    private void inspectCucumberExecutable(boolean forRun) throws Exception {
        // Repeats the caller's flag check, so calling this directly with a custom runner also
        // passes.
        if (shouldUseCustomCucumberRunner()) {
            return;
        }

        final Module module = getModule();

        // In a Rails module the generated cucumber script is enough. If it is missing, the message
        // names the generator to run, chosen by getRailsCucumberInitializerGeneratorName.
        if (module != null && RailsFacetUtil.hasRailsSupport(module)) {
            if (CucumberUtil.isCucumberScriptSupportInstalledInRailsProject(module)) {
                return;
            }
            final String msg = RBundle.message("cucumber.run.configuration.test.no.rails.cucumber.scrip.error.run.generator",
                                               getRailsCucumberInitializerGeneratorName(module));
            RunConfigurationUtil.throwExecutionOrRuntimeException(msg, forRun);
        }

        // A non-null preferred executable path, looked up from the module and alternative SDK,
        // means cucumber can be launched, so validation ends here.
        final String cucumberExecutablePath = CucumberUtil.determinePreferredCucumberExecutablePath(module, getAlternativeSdk());
        if (cucumberExecutablePath != null) {
            return;
        }
        // With no executable, the message names the SDK that lacks the gem. The alternative SDK
        // comes first, then the module's Ruby SDK, and "no SDK specified" is the last fallback.
        // For example, a module whose Ruby SDK lacks cucumber and no alternative SDK gives the "no
        // gem in SDK" message with that SDK's name.
        final Sdk alternativeSdk = getAlternativeSdk();
        if (alternativeSdk != null) {
            final String msg = RBundle.message("cucumber.run.configuration.test.no.gem.in.sdk", alternativeSdk.getName());
            RunConfigurationUtil.throwExecutionOrRuntimeException(msg, forRun);
        }
        if (module != null) {
            final Sdk sdkForModule = RModuleUtil.getInstance().findRubySdkForModule(module);
            if (sdkForModule != null) {
                final String msg = RBundle.message("cucumber.run.configuration.test.no.gem.in.sdk", sdkForModule.getName());
                RunConfigurationUtil.throwExecutionOrRuntimeException(msg, forRun);
            }
        }
        RunConfigurationUtil.throwExecutionOrRuntimeException(RBundle.message("jdk.no.specified"), forRun);
    }

    @Override
    @NotNull
    protected SettingsEditor<CucumberRunConfiguration> createConfigurationEditor() {
        return new CucumberRunConfigurationEditor(getProject(), this);
    }

    @Override
    protected RunProfileState createCommandLineState(@NotNull ExecutionEnvironment env) throws ExecutionException {
        return new CucumberRunCommandLineState(this, env);
    }

    /**
     * Base settings are read before the Cucumber-specific ones, mirroring writeExternal, so the
     * externalizer sees a fully restored base state.
     */
    @Override
    public void readExternal(@NotNull Element element) throws InvalidDataException {
        super.readExternal(element);
        CucumberRunConfigurationExternalizer.getInstance().readExternal(this, element);
    }

    @Override
    public void writeExternal(@NotNull Element element) throws WriteExternalException {
        // Same order as readExternal: base fields first, then this configuration's own fields.
        super.writeExternal(element);
        CucumberRunConfigurationExternalizer.getInstance().writeExternal(this, element);
    }

    @Override
    public String getTagsFilters() {
        return myTagsFilter;
    }

    @Override
    public void setTagsFilter(String tagsFilter) {
        // A null filter is stored as an empty string.
        myTagsFilter = StringUtil.notNullize(tagsFilter);
    }

    @Override
    public String getFeatureElementNameFilter() {
        return myNamesFilter;
    }

    @Override
    public void setFeatureElementNameFilter(String nameFilter) {
        myNamesFilter = StringUtil.notNullize(nameFilter);
    }

    @Override
    public String getRunnerOptions() {
        return myRunnerArgs;
    }

    @Override
    public void setRunnerOptions(String specArgs) {
        // Null options become an empty string, so command-line building never sees null.
        this.myRunnerArgs = StringUtil.notNullize(specArgs);
    }

    @Override
    public boolean isBacktraceEnabled() {
        return myBacktraceEnabled;
    }

    @Override
    public void setBacktraceEnabled(boolean enabled) {
        myBacktraceEnabled = enabled;
    }

    @Override
    public boolean isVerboseEnabled() {
        return myVerboseEnabled;
    }

    @Override
    public void setVerboseEnabled(boolean isEnabled) {
        myVerboseEnabled = isEnabled;
    }

    @Override
    protected String getLogTitle() {
        return RBundle.message("cucumber.run.configuration.log.tab.name");
    }

    @Override
    @NotNull
    protected String getDefaultLogFileName() {
        return "cucumber.log";
    }

    @Override
    public String getCustomCucumberRunnerPath() {
        // Trims on every read, so validation and launch always see the path without surrounding
        // spaces.
        return StringUtil.notNullize(myCustomCucumberRunnerPath).trim();
    }

    @Override
    public void setCustomCucumberRunnerPath(String specsRunnerPath) {
        this.myCustomCucumberRunnerPath = asSysIndependentPath(specsRunnerPath);
    }

    @Override
    public void setShouldUseCustomCucumberRunner(boolean useCustomRunner) {
        // Selects between the custom script and the resolved cucumber executable in
        // validateConfiguration and inspectCucumberExecutable.
        myUseCustomCucumberRunner = useCustomRunner;
    }

    @Override
    public boolean shouldUseCustomCucumberRunner() {
        return myUseCustomCucumberRunner;
    }


    @NotNull
    @Override
    public PreLoadUtil.PreLoadServer getPreloadServer() {
        return myPreloadServer;
    }

    @Override
    public void setPreloadServer(@NotNull PreLoadUtil.PreLoadServer server) {
        // The server must be non-null; None is the value for no preloading.
        myPreloadServer = server;
    }

    @Override
    public boolean isBundlerContextAllowed() {
        // Uses the current preload server and module, so the answer changes as soon as either
        // setting changes.
        return isBundlerContextAllowed(getPreloadServer(), getModule());
    }

    /**
     * Bundler may wrap the run unless the features go through a Zeus server that the bundle
     * doesn't hold.
     */
    private static boolean isBundlerContextAllowed(@NotNull PreLoadUtil.PreLoadServer server, @Nullable Module module) {
        // Cases: None gives true; Zeus with Zeus attached to the module gives true; Zeus not
        // attached gives false.
        return server != PreLoadUtil.PreLoadServer.Zeus || ZeusUtil.isZeusAttached(module);
    }

    /**
     * Used only in the missing Rails cucumber script message. Rails 3 or newer gets
     * "cucumber:install", and older Rails gets "cucumber".
     */
    private static String getRailsCucumberInitializerGeneratorName(Module module) {
        return RailsUtil.isRails3OrNewerApplication(module) ? "cucumber:install" : "cucumber";
    }
}
