/*
 * Holds the settings that all Ruby run configurations share and saves them as named option
 * elements inside the configuration's XML element. The IDE calls checkConfiguration while the user
 * edits and getState before a run. Both call the subclass's validateConfiguration with a flag
 * saying which case applies, and both convert any other exception into the type the IDE expects.
 * getSdk uses the alternative SDK only when it is both chosen and resolved; otherwise it uses the
 * module SDK, then the project SDK. Subclasses add their own options by overriding readExternal
 * and writeExternal and calling super first.
 */
package org.jetbrains.plugins.ruby.ruby.run.configuration;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ModuleBasedConfiguration;
import com.intellij.execution.configurations.RunConfigurationModule;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.configurations.RuntimeConfigurationError;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.ide.scratch.ScratchUtil;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.ProjectJdkTable;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.util.PathMappingSettings;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the Ruby run configurations: the common settings, their saving and loading, the SDK
 * they run with, and the validation done before a run.
 */
public abstract class AbstractRubyRunConfiguration<T extends AbstractRubyRunConfiguration<T>>
  extends ModuleBasedConfiguration<RunConfigurationModule, Element> implements AbstractRubyRunConfigurationParams {
  /**
   * Each setting is stored as the name attribute of an OPTION element under one of these keys;
   * renaming a key makes configurations saved earlier lose that setting on load.
   */
  @NonNls private static final String WORK_DIR = "WORK DIR";
  @NonNls private static final String RUBY_ARGS = "RUBY_ARGS";
  @NonNls private static final String PASS_PARENT_ENVS = "PASS PARENT ENVS";
  @NonNls private static final String ALTERNATIVE_SDK = "ALTERN_SDK_NAME";
  @NonNls private static final String SHOULD_USE_ALTERNATIVE_SDK = "SHOULD_USE_SDK";
  /**
   * Tag name of every option element that writeOption writes and readOption searches.
   */
  @NonNls private static final String OPTION = "RUBY_RUN_CONFIG_SETTINGS_ITEM";
  @NonNls private static final String ENVS = "envs";
  @NonNls private static final String ENV = "env";

  private String myWorkingDirectory = "";
  private String myRubyArgs = "";
  /**
   * Insertion-ordered, so variables are saved in the order they were added.
   */
  private Map<String, String> myEnvs = new LinkedHashMap<>();
  /**
   * New configurations pass the parent environment by default, and readExternal uses the same
   * default when the option is missing.
   */
  private boolean myPassParentEnvs = true;
  private Sdk myAlternativeSdk;
  /**
   * Takes effect only together with a non-null myAlternativeSdk; otherwise getSdk falls back to
   * the module SDK.
   */
  private boolean myShouldUseAlternativeSdk;
  /**
   * Never null: setMappingSettings and readExternal replace null with empty settings.
   */
  @NotNull private PathMappingSettings myMappingSettings = new PathMappingSettings();

  protected AbstractRubyRunConfiguration(@NotNull final Project project, @NotNull final ConfigurationFactory factory) {
    super(new RunConfigurationModule(project), factory);
  }

  /** The id this kind of configuration is saved under. */
  protected String getSerializationId() {
    return getClass().getSimpleName();
  }

  /** Throws when a setting does not allow running; checks for a run go further than for the editor. */
  protected abstract void validateConfiguration(boolean isExecution) throws Exception;

  @NotNull
  protected abstract SettingsEditor<T> createConfigurationEditor();

  protected abstract RunProfileState createCommandLineState(@NotNull ExecutionEnvironment environment) throws ExecutionException;

  @Override
  @NotNull
  public SettingsEditor<T> getConfigurationEditor() {
    return createConfigurationEditor();
  }

  @Override
  public RunProfileState getState(@NotNull final Executor executor, @NotNull final ExecutionEnvironment environment)
    throws ExecutionException {
    try {
      // true asks the subclass for the full checks that a run needs.
      validateConfiguration(true);
    }
    catch (ExecutionException e) {
      // Already the type getState may throw, so it passes through unchanged.
      throw e;
    }
    catch (Exception e) {
      // Any other failure, such as a RuntimeConfigurationException from validation, is wrapped so
      // that its message reaches the user and its cause is kept.
      throw new ExecutionException(e.getMessage(), e);
    }
    return createCommandLineState(environment);
  }

  @Override
  public void checkConfiguration() throws RuntimeConfigurationException {
    try {
      // false asks only for the lighter checks meant for the editor.
      validateConfiguration(false);
    }
    catch (RuntimeConfigurationException e) {
      // RuntimeConfigurationException and its subtypes, such as errors and warnings, keep their
      // kind.
      throw e;
    }
    catch (Exception e) {
      // Anything else becomes an error that carries only the message; the cause is not attached.
      throw new RuntimeConfigurationError(e.getMessage());
    }
  }

  /** Whether bundle exec may wrap this configuration's command. */
  public boolean isBundlerContextAllowed() {
    return true;
  }

  @Override
  public List<Module> getValidModules() {
    // Every module of the project is offered, with no filtering by SDK.
    return Arrays.asList(ModuleManager.getInstance(getProject()).getModules());
  }

  @Override
  @Nullable
  public Module getModule() {
    return getConfigurationModule().getModule();
  }

  @Override
  public void setModule(@Nullable final Module module) {
    super.setModule(module);
  }

  /** The alternative SDK when one is chosen, else the module's (or the project's) SDK. */
  @Nullable
  public Sdk getSdk() {
    // Example: the flag is set, but the saved SDK name was not found on load, so myAlternativeSdk
    // is null and the module SDK is used instead.
    if (myShouldUseAlternativeSdk && myAlternativeSdk != null) return myAlternativeSdk;
    return getModuleSdk();
  }

  @Nullable
  public Sdk getModuleSdk() {
    return getModuleSdk(getModule(), getProject());
  }

  @Nullable
  public static Sdk getModuleSdk(@Nullable final Module module, @NotNull final Project project) {
    final Sdk sdk = module != null ? ModuleRootManager.getInstance(module).getSdk() : null;
    // No module, or a module without its own SDK, falls back to the project SDK; the result may
    // still be null.
    return sdk != null ? sdk : ProjectRootManager.getInstance(project).getProjectSdk();
  }

  @Override
  @Nullable
  public String getWorkingDirectory() {
    return myWorkingDirectory;
  }

  @Override
  public void setWorkingDirectory(@Nullable final String workingDirectory) {
    // Stored with '/' separators; unlike the other string setters, a null value stays null here.
    myWorkingDirectory = asSysIndependentPath(workingDirectory);
  }

  @Override
  public String getRubyArgs() {
    return myRubyArgs;
  }

  @Override
  public void setRubyArgs(final String rubyArgs) {
    myRubyArgs = rubyArgs == null ? "" : rubyArgs;
  }

  @Override
  @NotNull
  public Map<String, String> getEnvs() {
    return myEnvs;
  }

  @Override
  public void setEnvs(@NotNull final Map<String, String> envs) {
    // Copies the caller's map, so later changes to that map do not reach this configuration;
    // getEnvs, however, returns the live map.
    myEnvs = new LinkedHashMap<>(envs);
  }

  @Override
  public boolean isPassParentEnvs() {
    return myPassParentEnvs;
  }

  @Override
  public void setPassParentEnvs(final boolean passParentEnvs) {
    myPassParentEnvs = passParentEnvs;
  }

  @Override
  @Nullable
  public Sdk getAlternativeSdk() {
    return myAlternativeSdk;
  }

  @Override
  public void setAlternativeSdk(@Nullable final Sdk sdk) {
    myAlternativeSdk = sdk;
  }

  @Override
  public boolean shouldUseAlternativeSdk() {
    return myShouldUseAlternativeSdk;
  }

  @Override
  public void setShouldUseAlternativeSdk(final boolean shouldUseAlternativeSdk) {
    myShouldUseAlternativeSdk = shouldUseAlternativeSdk;
  }

  @NotNull
  public PathMappingSettings getMappingSettings() {
    return myMappingSettings;
  }

  public void setMappingSettings(@Nullable final PathMappingSettings mappingSettings) {
    // Stores a copy, or new empty settings for null, so later changes to the caller's object have
    // no effect here.
    myMappingSettings = mappingSettings != null ? mappingSettings.copy() : new PathMappingSettings();
  }

  @Override
  public void readExternal(@NotNull final Element element) throws InvalidDataException {
    // super first reads the module and the base settings; each option missing here then falls back
    // to the same default its field starts with.
    super.readExternal(element);
    myWorkingDirectory = readOption(element, WORK_DIR, "");
    myRubyArgs = readOption(element, RUBY_ARGS, "");
    // parseBoolean accepts "true" in any letter case; any other text reads as false.
    myPassParentEnvs = Boolean.parseBoolean(readOption(element, PASS_PARENT_ENVS, "true"));
    myShouldUseAlternativeSdk = Boolean.parseBoolean(readOption(element, SHOULD_USE_ALTERNATIVE_SDK, "false"));
    final String sdkName = readOption(element, ALTERNATIVE_SDK, "");
    // The SDK is looked up by name in the global table; a name that is no longer there gives null,
    // which makes getSdk fall back to the module SDK.
    myAlternativeSdk = sdkName.isEmpty() ? null : ProjectJdkTable.getInstance().findJdk(sdkName);
    // A new map is built rather than merged, so entries from an earlier read are dropped.
    myEnvs = new LinkedHashMap<>();
    final Element envs = element.getChild(ENVS);
    if (envs != null) {
      for (Object child : envs.getChildren(ENV)) {
        final Element env = (Element)child;
        // Entries keep their XML order; a later entry with the same name overwrites an earlier
        // one.
        myEnvs.put(env.getAttributeValue("name"), env.getAttributeValue("value"));
      }
    }
    myMappingSettings = PathMappingSettings.readExternal(element);
    // A null result is replaced with empty settings to keep the field non-null.
    if (myMappingSettings == null) myMappingSettings = new PathMappingSettings();
  }

  @Override
  public void writeExternal(@NotNull final Element element) {
    super.writeExternal(element);
    writeOption(element, WORK_DIR, myWorkingDirectory);
    writeOption(element, RUBY_ARGS, myRubyArgs);
    writeOption(element, PASS_PARENT_ENVS, Boolean.toString(myPassParentEnvs));
    writeOption(element, SHOULD_USE_ALTERNATIVE_SDK, Boolean.toString(myShouldUseAlternativeSdk));
    // Only the SDK's name is saved; readExternal looks it up again.
    writeOption(element, ALTERNATIVE_SDK, myAlternativeSdk != null ? myAlternativeSdk.getName() : "");
    final Element envs = new Element(ENVS);
    for (Map.Entry<String, String> entry : myEnvs.entrySet()) {
      envs.addContent(new Element(ENV).setAttribute("name", entry.getKey()).setAttribute("value", entry.getValue()));
    }
    element.addContent(envs);
    PathMappingSettings.writeExternal(element, myMappingSettings);
  }

  protected static void writeOption(@NotNull final Element element, @NotNull final String name, @Nullable final String value) {
    // null is written as an empty value, which readOption then returns as empty rather than as its
    // default.
    element.addContent(new Element(OPTION).setAttribute("name", name).setAttribute("value", value == null ? "" : value));
  }

  @NotNull
  protected static String readOption(@NotNull final Element element, @NotNull final String name, @NotNull final String defaultValue) {
    // Linear scan where the first option with a matching name wins; a missing option or a missing
    // value attribute gives defaultValue.
    for (Object child : element.getChildren(OPTION)) {
      final Element option = (Element)child;
      if (name.equals(option.getAttributeValue("name"))) {
        final String value = option.getAttributeValue("value");
        return value != null ? value : defaultValue;
      }
    }
    return defaultValue;
  }

  /** Paths are kept with '/' separators; null stays null. */
  public static String asSysIndependentPath(@Nullable final String path) {
    return path == null ? null : FileUtilRt.toSystemIndependentName(path);
  }

  /** A configuration that runs a scratch file (whose coverage and such are not kept). */
  public static boolean isScratchRunConfiguration(@NotNull final AbstractRubyRunConfiguration<?> configuration) {
    if (!(configuration instanceof CommonRubyRunConfigurationParams)) return false;
    final String script = ((CommonRubyRunConfigurationParams)configuration).getScriptPath();
    // Both paths are converted to '/' form and '/' is appended to the scratch root, so a sibling
    // folder whose name only starts with the root's name does not match.
    return script != null && FileUtilRt.toSystemIndependentName(script)
      .startsWith(FileUtilRt.toSystemIndependentName(ScratchUtil.SCRATCHES_PATH) + "/");
  }
}
