/*
 * Runs Cucumber features under JRuby by extending the Java application run configuration with the
 * settings that BaseCucumberRunConfiguration asks for. Launching goes through getState, which
 * validates the configuration and then hands it to JRubyCucumberCmdLineState. checkConfiguration
 * runs the same validation in non-execution mode, so the editor can show the errors. Settings are
 * saved and restored on top of the base element, through the externalizer and the path mapping
 * settings. Many interface members have no use under JRuby and are fixed no-ops that return empty,
 * false, null or None.
 */
package org.jetbrains.plugins.ruby.cucumber.run;

import com.intellij.diagnostic.logging.LogConfigurationPanel;
import com.intellij.execution.ExecutionBundle;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.JavaRunConfigurationExtensionManager;
import com.intellij.execution.application.ApplicationConfiguration;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.JavaRunConfigurationModule;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.components.PathMacroManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.options.SettingsEditorGroup;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.WriteExternalException;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.PathMappingSettings;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.jruby.facet.JRubyFacet;
import org.jetbrains.plugins.ruby.rails.preload.PreLoadUtil;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyTestsRunConfigurationParams;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RunConfigurationUtil;

/**
 * Run configuration for JRuby-specific Cucumber runner.
 *
 * @noinspection HardCodedStringLiteral
 */
public final class JRubyCucumberRunConfiguration extends ApplicationConfiguration implements BaseCucumberRunConfiguration {
  /**
   * The filter, mask and runner-option setters turn null into an empty string, so those fields
   * start and stay non-null. The two path setters pass their values through asSysIndependentPath
   * instead.
   */
  private String myTestsFolderPath = "";
  private String myTestScriptPath = "";
  private AbstractRubyTestsRunConfigurationParams.TestType myTestType = AbstractRubyTestsRunConfigurationParams.TestType.TEST_SCRIPT;
  private String myTestFileMask = "";
  private String myRunnerArgs = "";
  private String myNamesFilter = "";
  private String myTagsFilter = "";
  private boolean myBacktraceEnabled = false;
  /**
   * This field is never null, because setMappingSettings puts a fresh instance in place of null.
   */
  private @NotNull PathMappingSettings myPathMappingSettings = new PathMappingSettings();

  public JRubyCucumberRunConfiguration(final String name, @NotNull final Project p, @NotNull final ConfigurationFactory factory) {
    super(name, p, factory);
  }

  @Override
  public @NotNull
  String getWorkingDirectory() {
    // The base class may hold null here; notNullize turns it into an empty string to keep the
    // @NotNull contract.
    final String workingDirectory = super.getWorkingDirectory();
    return StringUtil.notNullize(workingDirectory);
  }

  @Override
  public void setWorkingDirectory(@Nullable final String value) {
    // The stored value becomes an empty string rather than null, so the getter above sees the same
    // value whichever way it was set.
    super.setWorkingDirectory(StringUtil.notNullize(value));
  }

  @Override
  public RunProfileState getState(@NotNull final Executor executor, @NotNull final ExecutionEnvironment env) throws ExecutionException {
    // true asks the validators for execution-time errors; checkConfiguration passes false for the
    // editor-time variant.
    final boolean isExecution = true;
    try {
      validateConfiguration(isExecution);
      // Extension validators run only after this class's own checks have passed.
      JavaRunConfigurationExtensionManager.getInstance().validateConfiguration(this, isExecution);
    } catch (ExecutionException ee) {
      throw ee;
    } catch (Exception e) {
      throw new ExecutionException(e.getMessage(), e);
    }
    return new JRubyCucumberCmdLineState(this, env);
  }

  @Override
  public void checkConfiguration() throws RuntimeConfigurationException {
    // The base application checks run first, so their errors are reported before the
    // Cucumber-specific ones.
    super.checkConfiguration();
    final boolean isExecution = false;
    try {
      validateConfiguration(isExecution);
    } catch (RuntimeConfigurationException ee) {
      throw ee;
    } catch (Exception e) {
      throw new RuntimeConfigurationException(e.getMessage());
    }
  }

  /**
   * The order matters: when inspectJRubySdk returns true, the working-directory, feature-path and
   * tags checks are skipped.
   */
  private void validateConfiguration(final boolean isExecution) throws Exception {
    if (inspectJRubySdk(isExecution)) {
      return;
    }
    RunConfigurationUtil.inspectWorkingDirectory(false, this, isExecution);
    BaseCucumberRunConfigurationUtil.inspectFeatureFileOrFolderPath(this, isExecution);
    BaseCucumberRunConfigurationUtil.inspectTagsFilter(this, isExecution);
  }

  /**
   * Returns true after reporting a missing module or JRuby facet, so the caller stops. A missing
   * Ruby SDK is reported too, but the method returns false, and later checks run if that report
   * does not throw.
   */
  private boolean inspectJRubySdk(final boolean isExecution) throws Exception {
    final JavaRunConfigurationModule crm = getConfigurationModule();
    if (crm == null) {
      RunConfigurationUtil.throwExecutionOrRuntimeException(RBundle.message("cucumber.jruby.errors.module.not.specified"), isExecution);
      return true;
    }
    final String moduleName = crm.getModuleName();

    final Module module = crm.getModule();
    // A module that cannot be resolved is treated like one without a JRuby facet, and the message
    // names the configured module name.
    final JRubyFacet jRubyFacet = module != null ? JRubyFacet.getInstance(module) : null;
    if (jRubyFacet == null) {
      RunConfigurationUtil.throwExecutionOrRuntimeException(RBundle.message("cucumber.jruby.errors.jruby.facet.not.specified", moduleName),
                                                            isExecution);
      return true;
    }

    final Sdk rubySdk = RModuleUtil.getInstance().findRubySdkForModule(module);
    if (rubySdk == null) {
      RunConfigurationUtil.throwExecutionOrRuntimeException(RBundle.message("cucumber.jruby.errors.jruby.sdk.not.specified", moduleName),
                                                            isExecution);
    }
    return false;
  }


  @Override
  public void writeExternal(@NotNull final Element element) throws WriteExternalException {
    super.writeExternal(element);
    // Order: base fields, then the externalizer's Cucumber fields, then path mappings, then macro
    // collapsing, so every path written above can be turned into a macro.
    JRubyCucumberRunConfigurationExternalizer.getInstance().writeExternal(this, element);
    PathMappingSettings.writeExternal(element, getMappingSettings());
    collapsePathsRecursively(element);
  }

  private void collapsePathsRecursively(@NotNull final Element element) {
    final JavaRunConfigurationModule crm = getConfigurationModule();
    // When the module cannot be resolved, collapsing is skipped and the paths are written exactly
    // as they are.
    final Module module = crm.getModule();
    if (module != null) {
      PathMacroManager.getInstance(module).collapsePathsRecursively(element);
    }
  }

  @Override
  public void readExternal(@NotNull final Element element) {
    super.readExternal(element);
    // Goes through the setter, so a missing mappings section still leaves a non-null
    // PathMappingSettings.
    setMappingSettings(PathMappingSettings.readExternal(element));
    JRubyCucumberRunConfigurationExternalizer.getInstance().readExternal(this, element);
  }

  @Override
  public @NotNull
  SettingsEditor<? extends RunConfiguration> getConfigurationEditor() {
    // Tabs appear in this order: the Configuration tab, then any editors added by extensions, then
    // the Logs tab.
    final SettingsEditorGroup<JRubyCucumberRunConfiguration> group = new SettingsEditorGroup<JRubyCucumberRunConfiguration>();
    group.addEditor(ExecutionBundle.message("run.configuration.configuration.tab.title"),
                    new JRubyCucumberRunConfigurationEditor(getProject(), this));
    JavaRunConfigurationExtensionManager.getInstance().appendEditors(this, group);
    group.addEditor(ExecutionBundle.message("logs.tab.title"),
                    new LogConfigurationPanel<JRubyCucumberRunConfiguration>());
    return group;
  }

  @Override
  public String getTestFileMask() {
    return myTestFileMask;
  }

  @Override
  public void setTestFileMask(String testFileMask) {
    myTestFileMask = StringUtil.notNullize(testFileMask);
  }

  @Override
  public AbstractRubyTestsRunConfigurationParams.TestType getTestType() {
    return myTestType;
  }

  @Override
  public void setTestType(@NotNull final AbstractRubyTestsRunConfigurationParams.TestType testType) {
    myTestType = testType;
  }

  @Override
  public String getTestsFolderPath() {
    return myTestsFolderPath;
  }

  @Override
  public void setTestsFolderPath(final String path) {
    // The folder path is stored in system-independent form, so separators are the same whatever
    // platform set them.
    myTestsFolderPath = AbstractRubyRunConfiguration.asSysIndependentPath(path);
  }

  @Override
  public String getTestScriptPath() {
    return myTestScriptPath;
  }

  @Override
  public void setTestScriptPath(final String pathOrMask) {
    myTestScriptPath = AbstractRubyRunConfiguration.asSysIndependentPath(pathOrMask);
  }

  @Override
  public String getTagsFilters() {
    return myTagsFilter;
  }

  @Override
  public void setTagsFilter(final String tagsFilter) {
    myTagsFilter = StringUtil.notNullize(tagsFilter);
  }

  @Override
  public String getFeatureElementNameFilter() {
    return myNamesFilter;
  }

  @Override
  public void setFeatureElementNameFilter(final String nameFilter) {
    myNamesFilter = StringUtil.notNullize(nameFilter);
  }

  @Override
  public String getRunnerOptions() {
    return myRunnerArgs;
  }

  @Override
  public void setRunnerOptions(final String specArgs) {
    myRunnerArgs = StringUtil.notNullize(specArgs);
  }

  @Override
  public boolean isBacktraceEnabled() {
    return myBacktraceEnabled;
  }

  @Override
  public void setBacktraceEnabled(final boolean enabled) {
    myBacktraceEnabled = enabled;
  }

  /**
   * Verbose output is not supported here: the getter is always false and the setter ignores its
   * argument.
   */
  @Override
  public boolean isVerboseEnabled() {
    return false;
  }

  @Override
  public void setVerboseEnabled(final boolean isEnabled) {
  }

  /**
   * A custom Cucumber runner is never used, so the path is always empty and the related setters do
   * nothing.
   */
  @Override
  public String getCustomCucumberRunnerPath() {
    return "";
  }

  @Override
  public void setCustomCucumberRunnerPath(final String specsRunnerPath) {
  }

  @Override
  public void setShouldUseCustomCucumberRunner(final boolean useCustomRunner) {
  }

  @Override
  public boolean shouldUseCustomCucumberRunner() {
    return false;
  }

  /**
   * An alternative SDK is never used; validation gets the Ruby SDK from the module through
   * RModuleUtil instead.
   */
  @Nullable
  @Override
  public Sdk getAlternativeSdk() {
    return null;
  }

  @Override
  public void setAlternativeSdk(@Nullable final Sdk sdk) {
  }

  @Override
  public boolean shouldUseAlternativeSdk() {
    return false;
  }

  @Override
  public void setShouldUseAlternativeSdk(final boolean shouldUseAlternativeSdk) {
  }

  /**
   * JRuby runs as a Java program here: its options are VM parameters, so no Ruby arguments are
   * kept.
   */
  @Override
  public String getRubyArgs() {
    return "";
  }

  @Override
  public void setRubyArgs(final String rubyArgs) {
  }

  @Override
  @Nullable
  public Module getModule() {
    // This is the same module that validation uses to find the JRuby facet and the Ruby SDK.
    return getConfigurationModule().getModule();
  }

  @Override
  public @NotNull
  PathMappingSettings getMappingSettings() {
    return myPathMappingSettings;
  }

  @Override
  public void setMappingSettings(@Nullable final PathMappingSettings mappingSettings) {
    // Null is replaced by an empty PathMappingSettings, which keeps getMappingSettings non-null.
    myPathMappingSettings = mappingSettings != null ? mappingSettings : new PathMappingSettings();
  }

  /**
   * No runner gem version is tracked, so the getter always returns an empty string and the setter
   * does nothing.
   */
  @Override
  public String getRunnerGemVersion() {
    return "";
  }

  @Override
  public void setRunnerGemVersion(final String gemVersion) {
  }

  @Override
  public void setPreloadServer(@NotNull final PreLoadUtil.PreLoadServer server) {
  }

  /**
   * Preload servers are not supported: the getter always returns None and the setter ignores the
   * server it is given.
   */
  @Override
  public @NotNull
  PreLoadUtil.PreLoadServer getPreloadServer() {
    return PreLoadUtil.PreLoadServer.None;
  }
}
