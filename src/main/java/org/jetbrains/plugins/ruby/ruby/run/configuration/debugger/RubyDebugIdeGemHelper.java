/*
 * Finds, checks and, if needed, installs the debugger gems for a Ruby SDK: an IDE debug gem plus a
 * base gem chosen by interpreter kind and language level. It then turns the installed IDE gem's
 * version into capability flags that decide which command-line options the debugger launch gets.
 * The static getOrInstallDebugIdeGem runs first and returns the IDE gem version. createState takes
 * that version, resolves the gem lib folders and the debug script, and builds a State. A helper
 * instance wraps that State, and each option method appends its flag only when the State allows
 * it. Application properties keyed by SDK home and gem type record which minimum versions the user
 * was already offered, so an update prompt for the same versions is not shown twice.
 */
package org.jetbrains.plugins.ruby.ruby.run.configuration.debugger;

import com.google.common.collect.Lists;
import com.intellij.execution.ExecutionException;
import com.intellij.ide.util.PropertiesComponent;
import com.intellij.openapi.application.Experiments;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.PathMappingSettings;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.text.VersionComparatorUtil;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.GemDependency;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemInstallUtil;
import org.jetbrains.plugins.ruby.gem.GemManager;
import org.jetbrains.plugins.ruby.gem.GemUtil;
import org.jetbrains.plugins.ruby.gem.gem.GemCompatibilityUtil;
import org.jetbrains.plugins.ruby.gem.ui.GemUiUtil;
import org.jetbrains.plugins.ruby.gem.util.GemSearchUtil;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.debugger.RubyDebugMode;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RubyLanguageLevelPusher;
import org.jetbrains.plugins.ruby.ruby.run.configuration.DebugGemHelper;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkSystemAccessor;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.jruby.JRubySdkUtil;
import org.jetbrains.plugins.ruby.utils.OSUtil;

/**
 * Wraps an optional State: when createState gave null, isUsable is false, every capability-gated
 * option method adds nothing, and the methods that assert on the state must not be called.
 */
public class RubyDebugIdeGemHelper implements DebugGemHelper {

  @NonNls
  public static final String RDEBUG_IDE_GEM_NAME = "ruby-debug-ide";

  @NonNls
  public static final String DEBASE_GEM_NAME = "debase";

  @NonNls
  private static final String RDEBUG_BASE_GEM_NAME = "ruby-debug-base";

  @NonNls
  private static final String RDEBUG19_BASE_GEM_NAME = "ruby-debug-base19x";

  @NonNls
  private static final String DEBUG = "--debug";

  private static final Logger LOG = Logger.getInstance(RubyDebugIdeGemHelper.class);

  // ruby-debug-base-0.10.3-java.gem
  private static final Pattern GEM_DEBUG_NAME_JRUBY_PATTERN = Pattern.compile("ruby-debug-base-([0-9]+(\\.[0-9A-z]+)*)-java.gem");

  // ruby-debug-base-0.10.5.rc10.gem
  private static final Pattern GEM_DEBUG_NAME_PATTERN = Pattern.compile("ruby-debug-base-([0-9]+(\\.[0-9A-z]+)*).gem");

  // ruby-debug-base19x-0.11.12.gem
  private static final Pattern GEM_DEBUG_NAME_19_PATTERN = Pattern.compile("ruby-debug-base19x-([0-9]+(\\.[0-9A-z]+)*).gem");

  // ruby-debug-base-0.10.4-mswin32.gem, ruby-debug-base-0.10.4-x86-mswin32.gem
  private static final Pattern GEM_DEBUG_NAME_MSWIN32_PATTERN =
    Pattern.compile("ruby-debug-base-([0-9]+(\\.[0-9A-z]+)*)(-x86)?-mswin32.gem");

  /**
   * Version lines: 0.7.x of the IDE gem is the stable line and 0.8.x the experimental one. These
   * are used with matches(), so the whole version must fit: "0.7.0.beta7" matches the stable
   * pattern, but "0.70.1" does not, because after "0.7" only dot-led groups may follow.
   */
  private static final String STABLE_RDI_VERSION = "(0\\.7(\\.[0-9A-z]+)*)";
  private static final String EXPERIMENTAL_RDI_VERSION = "(0\\.8(\\.[0-9A-z]+)*)";
  private static final Pattern STABLE_RDI_VERSION_PATTERN = Pattern.compile(STABLE_RDI_VERSION);
  private static final Pattern EXPERIMENTAL_RDI_VERSION_PATTERN = Pattern.compile(EXPERIMENTAL_RDI_VERSION);

  /**
   * Names of bundled gem files for each IDE gem line, built from the version patterns above so the
   * installer picks a file of the same line as the lookup.
   */
  private static final Pattern GEM_DEBUG_IDE_EXPERIMENTAL_PATTERN = Pattern.compile("ruby-debug-ide-" + EXPERIMENTAL_RDI_VERSION + ".gem");
  private static final Pattern GEM_DEBUG_IDE_STABLE_PATTERN = Pattern.compile("ruby-debug-ide-" + STABLE_RDI_VERSION + ".gem");

  /**
   * The debase base gem follows the same scheme: the 0.2.x line is paired with the stable IDE gem
   * and the 0.3.x line with the experimental one.
   */
  private static final String STABLE_DEBASE_VERSION = "(0\\.2(\\.[0-9A-z]+)*)";
  private static final String EXPERIMENTAL_DEBASE_VERSION = "(0\\.3(\\.[0-9A-z]+)*)";
  private static final Pattern STABLE_DEBASE_VERSION_PATTERN = Pattern.compile(STABLE_DEBASE_VERSION);
  private static final Pattern EXPERIMENTAL_DEBASE_VERSION_PATTERN = Pattern.compile(EXPERIMENTAL_DEBASE_VERSION);

  // debase-0.3.0.rc1.gem
  private static final Pattern DEBASE_EXPERIMENTAL_PATTERN = Pattern.compile("debase-" + EXPERIMENTAL_DEBASE_VERSION + ".gem");
  private static final Pattern DEBASE_STABLE_PATTERN = Pattern.compile("debase-" + STABLE_DEBASE_VERSION + ".gem");

  /**
   * Minimum versions a found gem must reach to count as up to date; each is tied to gem types in
   * DebugGemType below.
   */
  private static final String RUBY_DEBUG_IDE = "0.8.0.beta19";
  private static final String RUBY_DEBUG_IDE_STABLE = "0.7.0.beta7";
  private static final String RUBY_DEBUG_BASE = "0.10.5.rc10";
  private static final String RUBY_DEBUG_BASE_19 = "0.11.32";
  private static final String RUBY_DEBUG_BASE_20 = "0.3.0.beta18";
  private static final String RUBY_DEBUG_BASE_JAVA = "0.10.6";

  /**
   * Project-level property key set once the user has confirmed the conflicting "debugger" gem
   * prompt, so that prompt is not shown again for that project.
   */
  public static final String DEBUGGER_PRESENT_ASKED = "debugger.present.asked";

  public static final String DEBUGGER_SHOULD_USE_EXPERIMENTAL = "debugger.should.use.experimental";

  /**
   * Null when createState could not find a usable IDE gem, base gem, lib folder or script.
   */
  @Nullable private final State myState;
  @NotNull private final RubyDebugMode myMode;

  public RubyDebugIdeGemHelper(@Nullable State state, @NotNull RubyDebugMode mode) {
    myState = state;
    myMode = mode;
  }

  /**
   * Tries the module-scoped lookup first and falls back to the module-plus-SDK lookup; with a null
   * module only the second lookup runs.
   */
  @Nullable
  public static GemInfo findGem(@NotNull String gemName, @Nullable final Module module, @NotNull final Sdk sdk) {
    GemInfo ideGem = null;

    if (module != null) {
      ideGem = GemSearchUtil.findGem(module, gemName);
    }

    return ideGem != null ? ideGem : GemSearchUtil.findGem(module, sdk, gemName);
  }

  public static boolean checkForDebuggerPresence(@Nullable final Module module) {
    return checkForGemPresence(module, "debugger", DEBUGGER_PRESENT_ASKED);
  }

  /**
   * Returns true when the launch may go on. It skips the search and returns true when the module
   * is null or the property is already set. If the gem is absent it returns true without asking.
   * On a yes answer the property is stored so the question is not repeated. On any other answer it
   * returns false and stores nothing, so the question comes back next time.
   */
  private static boolean checkForGemPresence(@Nullable final Module module, @NotNull final String gemName, @NotNull @NonNls final String askedProperty) {
    if (module != null && !PropertiesComponent.getInstance(module.getProject()).getBoolean(askedProperty)) {
      final GemInfo debuggerInfo = GemSearchUtil.findGem(module, gemName);
      if (debuggerInfo == null) {
        return true;
      }

      // ask user if he want to disable debugger gem
      final int res = Messages.showYesNoDialog(module.getProject(), RBundle.message("gems.debugger.in.gemfile", gemName),
                                               RBundle.message("gems.debugger.alert.title"), Messages.getQuestionIcon());
      if (res == DialogWrapper.OK_EXIT_CODE) {
        PropertiesComponent.getInstance(module.getProject()).setValue(askedProperty, true);
        return true;
      } else {
        return false;
      }
    }
    return true;
  }

  @NotNull
  public String getRdebugIdeGemName() {
    return RDEBUG_IDE_GEM_NAME;
  }

  @NotNull
  public String getRdebugFrontEndGemName(@NotNull final Sdk sdk) {
    return DebugGemType.getBaseType(sdk).getGemName();
  }

  public boolean isUsable() {
    return myState != null;
  }

  /**
   * Needs a non-null State. The IDE lib, base lib and, when needed, linecache lib paths are each
   * converted through the mapping settings, so a remote interpreter gets its own locations. They
   * are then passed to prependToRUBYLIBEnvVariable in that order, and each call's result feeds the
   * next.
   */
  @NotNull
  public String updateRubyLib(@Nullable String rubyLib,
                              @NotNull final RubySdkSystemAccessor accessor,
                              @NotNull final PathMappingSettings mappingSettings) {
    assert myState != null : "state must not be null at this point";

    rubyLib = OSUtil.prependToRUBYLIBEnvVariable(accessor, rubyLib, mappingSettings.convertToRemote(myState.myIdeLib.getPath()));

    rubyLib = OSUtil.prependToRUBYLIBEnvVariable(accessor, rubyLib, mappingSettings.convertToRemote(myState.myBaseLib.getPath()));

    if (myState.myLineCacheNeeded) {
      // The State constructor already asserts that a linecache lib exists whenever linecache is
      // needed, so this holds for any State built by createState.
      final VirtualFile linecacheLib = myState.myLineCacheLib; assert myState.myLineCacheLib != null;
      rubyLib = OSUtil.prependToRUBYLIBEnvVariable(accessor, rubyLib, mappingSettings.convertToRemote(linecacheLib.getPath()));
    }
    return rubyLib;
  }

  public boolean isMultiProcessDebugSupported() {
    assert myState != null : "state must not be null at this point";
    return myState.myMultiProcessDebugSupported;
  }

  @NotNull
  public String getRdebugScriptPath() {
    assert myState != null : "state must not be null at this point";
    return myState.myRDebugScriptPath;
  }

  @NotNull
  public String getErrorMsg() {
    // Built from the mode's debug script name, so it can be shown even when no State exists.
    return RBundle.message("gem.not.found.executable.for.gem", RDEBUG_IDE_GEM_NAME, myMode.getDebugScript());
  }

  public void enableVerboseMode(@NotNull List<String> args, final boolean enableMode) {
    if (enableMode) {
      args.add(DEBUG);
    }
  }

  public void enableKeyValuePresentation(@NotNull List<String> args, final boolean enableMode) {
    // Gated twice: the gem must be at least KEY_VALUE_HASH_BOUND, and the caller must ask for the
    // mode.
    if (myState != null && myState.myKeyValueHashAvailable) {
      if (enableMode) {
        args.add("--key-value");
      }
    }
  }

  public void enableSteppingOverIntoBlocks(@NotNull List<String> args, final boolean enableMode) {
    // Added only for IDE gems at or above SMART_STEP_OVER_BOUND, so only the 0.8 line gets this
    // flag.
    if (myState != null && myState.mySmartSrepOverSupported) {
      if (enableMode) {
        args.add("--step-over-in-blocks");
      }
    }
  }

  public void disableIntHandler(@NotNull List<String> args, final boolean disableHandler) {
    if (disableHandler) {
      args.add("--disable-int-handler");
    }
  }

  /**
   * The value goes in as a separate argument after the flag; for example, 10 seconds yields
   * "--evaluation-timeout", "10". Nothing is added for gems below TIMEOUT_BOUND.
   */
  public void setEvaluationTimeout(@NotNull List<String> args, final int seconds) {
    if (myState != null && myState.myTimeoutConfigurable) {
      args.add("--evaluation-timeout");
      args.add(Integer.toString(seconds));
    }
  }

  public void enableEvaluationControl(@NotNull List<String> args, boolean enableMode) {
    if (myState != null && myState.myEvaluationControlConfigurable) {
      if (enableMode) {
        args.add("--evaluation-control");
      }
    }
  }

  /**
   * The time and memory limits share the evaluation-control gate instead of having their own
   * bounds. The number is passed as given, with no unit conversion.
   */
  public void setEvaluationTimeLimit(@NotNull List<String> args, int milliseconds) {
    if (myState != null && myState.myEvaluationControlConfigurable) {
      args.add("--time-limit");
      args.add(Integer.toString(milliseconds));
    }
  }

  public void setEvaluationMemoryLimit(@NotNull List<String> args, int megabytes) {
    if (myState != null && myState.myEvaluationControlConfigurable) {
      args.add("--memory-limit");
      args.add(Integer.toString(megabytes));
    }
  }

  public void addGemSpecificArgs(@NotNull List<String> args) {
    if (myState != null && myState.myRmProtocolExtensionsSupported) {
      args.add("--rubymine-protocol-extensions");
    }
  }

  public boolean needsDebugPreLoader() {
    return true;
  }

  /**
   * Depends on the SDK alone, not on the State: it returns false when any of the native 2.0
   * through 2.7 checks accepts the SDK, and true otherwise.
   */
  public boolean supportsNonSuspendedFramesReading(@NotNull Sdk sdk) {
    return !RubySdkUtil.isNativeRuby20(sdk) && !RubySdkUtil.isNativeRuby21(sdk) && !RubySdkUtil.isNativeRuby22(sdk) &&
           !RubySdkUtil.isNativeRuby23(sdk) && !RubySdkUtil.isNativeRuby24(sdk) && !RubySdkUtil.isNativeRuby25(sdk) &&
           !RubySdkUtil.isNativeRuby26(sdk) && !RubySdkUtil.isNativeRuby27(sdk);
  }

  public boolean supportsCatchpointRemoval() {
    return myState != null && myState.myCatchPointRemovalSupported;
  }

  @NotNull
  @Override
  public List<VirtualFile> getSourceRoots(@Nullable Project project) {
    // Content roots are handed to the debugger only when the IDE gem supports file filtering;
    // otherwise an empty list means no filtering.
    if (project != null && supportFileFiltering()) {
      return Arrays.asList(ProjectRootManager.getInstance(project).getContentRoots());
    }
    return Collections.emptyList();
  }

  @NotNull
  @Override
  public List<VirtualFile> getExcludedDirs(@Nullable Project project) {
    // Gathers the exclude roots of every module into one list. A root shared by several modules
    // appears once per module.
    if (project != null && supportFileFiltering()) {
      List<VirtualFile> excludedDirs = Lists.newArrayList();
      for (Module module : ModuleManager.getInstance(project).getModules()) {
        ContainerUtil.addAll(excludedDirs, ModuleRootManager.getInstance(module).getExcludeRoots());
      }
      return excludedDirs;
    }
    return Collections.emptyList();
  }

  @Override
  public boolean supportFileFiltering() {
    return myState != null && myState.myFileFilterSupported;
  }

  @Override
  public boolean pauseActionSupported() {
    return true;
  }

  public boolean debugConsoleSupported(@NotNull Sdk sdk) {
    return myState != null && myState.myDebugConsoleSupported;
  }

  public static String getOrInstallDebugIdeGem(@Nullable Module module, @NotNull Sdk sdk) throws ExecutionException {
    return getOrInstallDebugIdeGem(module, sdk, RDEBUG_IDE_GEM_NAME);
  }

  @Nullable
  protected static String getOrInstallDebugIdeGem(@Nullable Module module, @NotNull Sdk sdk, @NotNull String ideName) throws ExecutionException {
    final DebugGemType baseType = DebugGemType.getBaseType(sdk);

    // True for language levels above 1.9; these use debase as the base gem, except on JRuby.
    final boolean is20orHigher = LanguageLevel.RUBY19.isLessThan(RubyLanguageLevelPusher.getEffectiveLanguageLevel(sdk));
    // The experimental 0.8 line needs the feature flag, an MRI SDK and a language level above 2.2;
    // any other case uses the stable 0.7 line.
    final boolean useExperimentalDebugger = Experiments.getInstance().isFeatureEnabled("ruby.use.experimental.debugger") &&
        RubySdkUtil.isMRISdk(sdk) && LanguageLevel.RUBY22.isLessThan(RubyLanguageLevelPusher.getEffectiveLanguageLevel(sdk));

    final Pattern rdiVersionPattern = useExperimentalDebugger ? EXPERIMENTAL_RDI_VERSION_PATTERN : STABLE_RDI_VERSION_PATTERN;
    // Only gems of the chosen line are found. With the stable line, an installed 0.8.0.beta19
    // alone gives a null ideGem and leads to the install prompt.
    final GemInfo ideGem = findGemByVersionPattern(ideName, module, sdk, rdiVersionPattern);
    final DebugGemType gemType = useExperimentalDebugger ? DebugGemType.IDE : DebugGemType.IDE_STABLE;
    final boolean isUpToDateIdeGem = gemType.isUpToDateDebugGem(ideGem);

    final String baseName = baseType.getGemName();
    // For non-JRuby SDKs above 1.9, debase is searched within the line that matches the IDE gem;
    // other SDKs accept any version of their base gem.
    final GemInfo baseGem = is20orHigher && !JRubySdkUtil.isJRubySDK(sdk) ? findGemByVersionPattern(baseName, module, sdk,
                                                                                      useExperimentalDebugger ? EXPERIMENTAL_DEBASE_VERSION_PATTERN : STABLE_DEBASE_VERSION_PATTERN)
                                                            : findGem(baseName, module, sdk);
    // The base type's version is the experimental debase's: a debase of the stable line, found by its pattern above, is
    // up to date as it is.
    final boolean isUpToDateBaseGem = is20orHigher && !JRubySdkUtil.isJRubySDK(sdk) && !useExperimentalDebugger
                                      ? baseGem != null : baseType.isUpToDateDebugGem(baseGem);

    // Return if ruby-debug-base and ruby-debug-ide gems is installed and is ok.
    if (ideGem != null && isUpToDateIdeGem && isUpToDateBaseGem) {
      return ideGem.getVersion();
    }
    // Missing gems always trigger the install prompt. An outdated gem triggers the update prompt
    // only if this SDK was not already asked about the current minimum version of that gem type.
    String message;
    final String sys = RubySdkType.getPlatform(sdk);
    if (baseGem == null || ideGem == null) {
      message = RBundle.message("gems.install.debug.gem");
    }
    else if (!isUpToDateBaseGem && !alreadyAskedToUpdate(sdk, baseType)) {
      message = RBundle.message("gems.update.debug.gem");
    }
    else if (!isUpToDateIdeGem && !alreadyAskedToUpdate(sdk, gemType)) {
      message = RBundle.message("gems.update.debug.gem");
    }
    else {
      return ideGem.getVersion();
    }

    // ask user if he wants to install debug gem
    final int installRubyDebugGemDialogResult = Messages.showYesNoDialog(RModuleUtil.getInstance().getProject(module), message,
                                                                         RBundle.message("gems.debugger.alert.title"),
                                                                         Messages.getQuestionIcon());
    // Declining records both types as asked. The installed version is returned only if both gems
    // exist; with either one missing, null is returned.
    if (installRubyDebugGemDialogResult != DialogWrapper.OK_EXIT_CODE) {
      setAlreadyAskedToUpdate(sdk, gemType, baseType);
      return ideGem != null && baseGem != null ? ideGem.getVersion() : null;
    }

    String error;
    final HashMap<GemDependency, String> errors = new HashMap<GemDependency, String>();

    final boolean is18 = RubySdkUtil.isRuby18(sdk);
    final boolean isWindows = RubySdkUtil.getRubySdkAdditionalData(sdk).getSdkSystemAccessor().isWindows();

    final boolean isJRubySDK = JRubySdkUtil.isJRubySDK(sdk);
    final Pattern rubyDebugIdePattern = useExperimentalDebugger ? GEM_DEBUG_IDE_EXPERIMENTAL_PATTERN : GEM_DEBUG_IDE_STABLE_PATTERN;

    List<GemDependency> toInstall;
    // JRuby installs bundled java-platform gems, and rake is inserted at the head of the list
    // ahead of them.
    if (isJRubySDK) {
      toInstall = GemInstallUtil.findBundledGemsToInstall(RBundle.message("gems.bundled.jruby.debug.not.found"),
                                                          GEM_DEBUG_NAME_JRUBY_PATTERN, rubyDebugIdePattern);
      toInstall.addAll(0, GemCompatibilityUtil.createDependency(sdk, "rake"));
    }
    else if (isWindows && is18 && shouldInstallBundledDebug(sys)) {
      toInstall = GemInstallUtil.findBundledGemsToInstall(RBundle.message("gems.bundled.win32.debug.not.found"),
                                                          GEM_DEBUG_NAME_MSWIN32_PATTERN, rubyDebugIdePattern);
      toInstall.addAll(0, GemCompatibilityUtil.createDependency(sdk, "linecache"));
    }
    else {
      // The base file pattern follows the language level: debase of the chosen line above 1.9,
      // ruby-debug-base for 1.8, and ruby-debug-base19x otherwise.
      final Pattern basePattern =
        is20orHigher ? (useExperimentalDebugger ? DEBASE_EXPERIMENTAL_PATTERN : DEBASE_STABLE_PATTERN) : is18
                                                                                                          ? GEM_DEBUG_NAME_PATTERN
                                                                                                          : GEM_DEBUG_NAME_19_PATTERN;

      toInstall = GemInstallUtil.findBundledGemsToInstall(RBundle.message("gems.bundled.debug.not.found"), basePattern, rubyDebugIdePattern);
    }

    // Install failures are collected into the errors map rather than thrown; a non-null text built
    // from that map marks the install as failed.
    GemInstallUtil.installGemsRequirements(sdk, module, toInstall, !isJRubySDK, false, false, false, false, null, errors);
    error = GemUiUtil.buildInstallErrorsText(errors);

    if (error != null) {
      // Throw exception
      error = RBundle.message("gems.gem.installing.failed") + ". " + error;
      LOG.warn(error);
      throw new ExecutionException(error);
    }
    // Both types are recorded as asked only after a successful install, using the same version
    // pattern as the first lookup.
    setAlreadyAskedToUpdate(sdk, gemType, baseType);
    // Null here means the install did not produce a gem of the chosen line.
    final GemInfo newIdeGem = findGemByVersionPattern(ideName, module, sdk, rdiVersionPattern);
    return newIdeGem != null ? newIdeGem.getVersion() : null;
  }

  /**
   * Scans every gem known for the SDK and module, and returns the one GemSearchUtil.findGem
   * selects among those whose name equals gemName exactly and whose whole version fits the
   * pattern.
   */
  @Nullable
  private static GemInfo findGemByVersionPattern(@NotNull final String gemName,
                                                 @Nullable final Module module,
                                                 @NotNull final Sdk sdk,
                                                 @NotNull final Pattern pattern) {

    final GemManager gemManager = GemManager.getInstance();
    final Collection<GemInfo> gems = gemManager.getAllGems(sdk, module);

    return GemSearchUtil.findGem(gems, gemInfo -> gemInfo.getName().equals(gemName) && pattern.matcher(gemInfo.getVersion()).matches());
  }

  /**
   * Constant names must stay in the form key plus "_18", "_19" or "_20", because getBaseType
   * builds the name as a string and resolves it with valueOf. Each constant pairs a minimum
   * version with a gem name.
   */
  private enum DebugGemType {
    BASE_18(RUBY_DEBUG_BASE, RDEBUG_BASE_GEM_NAME),
    BASE_19(RUBY_DEBUG_BASE_19, RDEBUG19_BASE_GEM_NAME),
    BASE_20(RUBY_DEBUG_BASE_20, DEBASE_GEM_NAME),
    BASE_JAVA_18(RUBY_DEBUG_BASE_JAVA, RDEBUG_BASE_GEM_NAME),
    BASE_JAVA_19(RUBY_DEBUG_BASE_JAVA, RDEBUG_BASE_GEM_NAME),
    BASE_JAVA_20(RUBY_DEBUG_BASE_JAVA, RDEBUG_BASE_GEM_NAME),
    BASE_RBX_18(RUBY_DEBUG_BASE_20, DEBASE_GEM_NAME),
    BASE_RBX_19(RUBY_DEBUG_BASE_20, DEBASE_GEM_NAME),
    BASE_RBX_20(RUBY_DEBUG_BASE_20, DEBASE_GEM_NAME),

    IDE_STABLE(RUBY_DEBUG_IDE_STABLE, RDEBUG_IDE_GEM_NAME),
    IDE(RUBY_DEBUG_IDE, RDEBUG_IDE_GEM_NAME);

    private final String myVersion;
    private final String myGemName;

    DebugGemType(@NotNull String version, @NotNull String name) {
      myVersion = version;
      myGemName = name;
    }

    @NotNull
    public String getVersion() {
      return myVersion;
    }

    @NotNull
    public String getGemName() {
      return myGemName;
    }

    /**
     * Rubinius is checked before JRuby, and a language level above 1.9 is checked before isRuby19.
     * For example, a JRuby SDK at level 1.9 gives "BASE_JAVA" + "_19", which is BASE_JAVA_19:
     * ruby-debug-base with a minimum of 0.10.6.
     */
    public static DebugGemType getBaseType(Sdk sdk) {
      final String key;
      if (RubySdkUtil.isRubinius(sdk)) {
        key = "BASE_RBX";
      }
      else if (JRubySdkUtil.isJRubySDK(sdk)) {
        key = "BASE_JAVA";
      }
      else {
        key = "BASE";
      }
      final String version;

      if (LanguageLevel.RUBY19.isLessThan(RubyLanguageLevelPusher.getEffectiveLanguageLevel(sdk))) {
        version = "_20";
      }
      else if (RubySdkUtil.isRuby19(sdk)) {
        version = "_19";
      }
      else {
        version = "_18";
      }

      return DebugGemType.valueOf(key + version);
    }

    /**
     * A null gem is never up to date. Otherwise the gem's version must compare at least equal to
     * the type's minimum: "0.7.0.beta7" against IDE_STABLE gives 0, so it is up to date.
     */
    private boolean isUpToDateDebugGem(GemInfo gem) {
      if (gem == null) {
        return false;
      }
      String version = gem.getVersion();
      return VersionComparatorUtil.compare(version, getVersion()) >= 0;
    }
  }

  /**
   * Stores the current minimum version of each type under its per-SDK key; alreadyAskedToUpdate
   * compares against these values.
   */
  private static void setAlreadyAskedToUpdate(Sdk sdk, DebugGemType ideType, DebugGemType baseType) {
    PropertiesComponent.getInstance().setValue(getAlreadyUpdatedKey(sdk, baseType), baseType.getVersion(), null);
    PropertiesComponent.getInstance().setValue(getAlreadyUpdatedKey(sdk, ideType), ideType.getVersion(), null);
  }

  /**
   * True while the stored version is at least the type's current minimum. Raising a minimum
   * version constant therefore makes the update prompt appear again for every SDK.
   */
  private static boolean alreadyAskedToUpdate(@NotNull Sdk sdk, DebugGemType gemType) {
    return VersionComparatorUtil.compare(PropertiesComponent.getInstance().getValue(getAlreadyUpdatedKey(sdk, gemType)),
                                                     gemType.getVersion()) >= 0;
  }

  /**
   * Keys combine the SDK home path and the enum constant name, such as "<home>:IDE_STABLE", so
   * each SDK and gem type is tracked separately.
   */
  private static String getAlreadyUpdatedKey(Sdk sdk, DebugGemType type) {
    return sdk.getHomePath() + ":" + type.name();
  }

  /**
   * Returns false for a null platform string. The platform must both contain "i386" and be
   * accepted by the mswin32 or mingw32 check.
   */
  private static boolean shouldInstallBundledDebug(String systemName) {
    return systemName != null && systemName.contains("i386") && (RubySdkUtil.isMswin32(systemName) || RubySdkUtil.isMingw32(systemName));
  }

  @Nullable
  public static State createState(@Nullable Module module, @NotNull Sdk sdk, @Nullable String gemVersion, @NotNull RubyDebugMode mode) throws ExecutionException {
    if (gemVersion == null) return null;

    GemInfo gemInfo = findGem(RDEBUG_IDE_GEM_NAME, gemVersion, module, sdk);

    GemInfo baseInfo;
    String baseGemName = DebugGemType.getBaseType(sdk).getGemName();
    // The debase line is chosen to match the IDE gem: a 0.7.x IDE gem pairs with 0.2.x debase, and
    // any other version with 0.3.x.
    if (DEBASE_GEM_NAME.equals(baseGemName)) {
      boolean useStable = STABLE_RDI_VERSION_PATTERN.matcher(gemVersion).matches();
      baseInfo = findGemByVersionPattern(baseGemName, module, sdk,
                                         useStable ? STABLE_DEBASE_VERSION_PATTERN : EXPERIMENTAL_DEBASE_VERSION_PATTERN);
    } else {
      baseInfo = findGem(baseGemName, module, sdk);
    }

    // Validity is checked only after both lookups have run; either failing gives null rather than
    // an exception.
    if (gemInfo == null || !gemInfo.isValid()) {
      return null;
    }
    if (baseInfo == null || !baseInfo.isValid()) {
      return null;
    }

    // linecache depends on base version
    final boolean myLinecacheNeeded = isLineCacheNeeded(sdk, baseInfo);
    GemInfo linecacheInfo = null;
    if (myLinecacheNeeded) {
      // Non-JRuby 1.9 SDKs use linecache19; every other SDK that needs linecache uses linecache.
      String linecacheGemName = RubySdkUtil.isRuby19(sdk) && !JRubySdkUtil.isJRubySDK(sdk) ? "linecache19" : "linecache";
      linecacheInfo = GemSearchUtil.findGem(module, sdk, linecacheGemName, null);

      // Unlike the other lookups here, a missing linecache aborts the launch with an error naming
      // the gem.
      if (linecacheInfo == null || !linecacheInfo.isValid()) {
        final String exceptionMessage = RBundle.message("ruby.debugger.cannot.start.debug", RBundle.message("ruby.debugger.cannot.find.gem", linecacheGemName));
        throw new ExecutionException(exceptionMessage);
      }
    }

    final VirtualFile gemDir = gemInfo.getFile();
    assert gemDir != null;
    // The script name comes from the debug mode and is looked up in the IDE gem's bin folder.
    final String myRdebugScriptPath = GemUtil.findScriptInBinDir(mode.getDebugScript(), gemDir.findChild("bin"));

    final VirtualFile myIdeLib = gemInfo.getLibFolder();
    final VirtualFile myBaseLib = baseInfo.getLibFolder();
    final VirtualFile myLinecacheLib = linecacheInfo != null ? linecacheInfo.getLibFolder() : null;

    // Linecache's lib is required only when linecache is needed, which keeps the State invariant
    // asserted in its constructor.
    if (myRdebugScriptPath == null ||
        myIdeLib == null || myBaseLib == null ||
        myLinecacheNeeded && myLinecacheLib == null) {
      return null;
    }

    return new State(myLinecacheNeeded, myRdebugScriptPath, myIdeLib, myBaseLib, myLinecacheLib, gemInfo);
  }

  @Nullable
  private static GemInfo findGem(@NotNull String gemName, @Nullable String gemVersion, @Nullable final Module module, @NotNull final Sdk sdk) {
    GemInfo ideGem = null;

    if (module != null) {
      ideGem = GemSearchUtil.findGem(module, sdk, gemName, gemVersion);
    }

    return ideGem != null ? ideGem : GemSearchUtil.findGem(module, sdk, gemName, gemVersion);
  }

  /**
   * Linecache is not needed for a 1.8 SDK whose version string contains 1.8.6, nor for debase. For
   * ruby-debug-base or ruby-debug-base19x it is needed up to and including the listed version:
   * base 0.10.4 is at or below 0.10.5.rc9, so it is needed, while 0.10.6 is above and is not.
   */
  private static boolean isLineCacheNeeded(@NotNull final Sdk sdk, @NotNull final GemInfo baseInfo) {
    final String sdkVersion = sdk.getVersionString();
    if (RubySdkUtil.isRuby18(sdk) && sdkVersion != null && sdkVersion.contains("1.8.6")) {
      return false;
    }
    if (DEBASE_GEM_NAME.equals(baseInfo.getName())) {
      return false;
    }

    final String requiredVersion = RDEBUG19_BASE_GEM_NAME.equals(baseInfo.getName()) ? "0.11.30.pre10" : "0.10.5.rc9";
    return VersionComparatorUtil.compare(baseInfo.getVersion(), requiredVersion) <= 0;
  }

  /**
   * Immutable snapshot of what the resolved IDE gem supports, plus the paths the launch needs.
   * Every flag is derived from the IDE gem's version alone.
   */
  public final static class State {
    public final boolean myMultiProcessDebugSupported;
    public final boolean myTimeoutConfigurable;
    public final boolean myEvaluationControlConfigurable;
    public final boolean myLineCacheNeeded;
    public final boolean myDebugConsoleSupported;
    public final boolean myCatchPointRemovalSupported;
    public final boolean myRmProtocolExtensionsSupported;
    public final boolean myFileFilterSupported;
    public final boolean mySmartSrepOverSupported;
    public final boolean myKeyValueHashAvailable;

    /**
     * The lower bounds below are inclusive, except the multi-process bound: 0.4.17.beta9 itself
     * does not count as supporting multi-process debugging.
     */
    @NotNull
    private static final String MULTI_PROCESS_DEBUG_BOUND = "0.4.17.beta9";

    @NotNull
    private static final String TIMEOUT_BOUND = "0.4.23.beta2";

    @NotNull
    private static final String EVALUATION_CONTROL_BOUND = "0.6.1.beta9";

    @NotNull
    private static final String DEBUG_CONSOLE_BOUND = "0.4.23.beta2";

    @NotNull
    private static final String RM_PROTOCOL_EXTENSIONS_BOUND = "0.4.24.beta4";

    @NotNull
    private static final String CATCH_POINT_REMOVAL_BOUND = "0.5.0";

    @NotNull
    private static final String FILE_FILTER_BOUND = "0.6.0.pre1";

    @NotNull
    private static final String SMART_STEP_OVER_BOUND = "0.8.0.beta1";

    @NotNull
    private static final String KEY_VALUE_HASH_BOUND = "0.7.0.beta5";

    @NotNull public final String myRDebugScriptPath;
    @NotNull public final VirtualFile myIdeLib;
    @NotNull public final VirtualFile myBaseLib;

    @Nullable public final VirtualFile myLineCacheLib;

    private State(boolean lineCacheNeeded,
                  @NotNull String rDebugScriptPath,
                  @NotNull VirtualFile ideLib,
                  @NotNull VirtualFile baseLib,
                  @Nullable VirtualFile lineCacheLib, final
                  @Nullable GemInfo gemInfo) {
      myLineCacheNeeded = lineCacheNeeded;
      // With a null gemInfo every capability is false. createState always passes a gem it has
      // already checked for null.
      if (gemInfo != null) {
        final String gemVersion = gemInfo.getVersion();
        myMultiProcessDebugSupported = VersionComparatorUtil.compare(gemVersion, MULTI_PROCESS_DEBUG_BOUND) > 0;
        myTimeoutConfigurable = VersionComparatorUtil.compare(gemVersion, TIMEOUT_BOUND) >= 0;
        myEvaluationControlConfigurable = VersionComparatorUtil.compare(gemVersion, EVALUATION_CONTROL_BOUND) >= 0;
        myDebugConsoleSupported = VersionComparatorUtil.compare(gemVersion, DEBUG_CONSOLE_BOUND) >= 0;
        myRmProtocolExtensionsSupported = VersionComparatorUtil.compare(gemVersion, RM_PROTOCOL_EXTENSIONS_BOUND) >= 0;
        myCatchPointRemovalSupported = VersionComparatorUtil.compare(gemVersion, CATCH_POINT_REMOVAL_BOUND) >= 0;
        myFileFilterSupported = VersionComparatorUtil.compare(gemVersion, FILE_FILTER_BOUND) >= 0;
        mySmartSrepOverSupported = VersionComparatorUtil.compare(gemVersion, SMART_STEP_OVER_BOUND) >= 0;
        myKeyValueHashAvailable = VersionComparatorUtil.compare(gemVersion, KEY_VALUE_HASH_BOUND) >= 0;
      }
      else {
        myMultiProcessDebugSupported = false;
        myTimeoutConfigurable = false;
        myEvaluationControlConfigurable = false;
        myDebugConsoleSupported = false;
        myRmProtocolExtensionsSupported = false;
        myCatchPointRemovalSupported = false;
        myFileFilterSupported = false;
        mySmartSrepOverSupported = false;
        myKeyValueHashAvailable = false;
      }

      myRDebugScriptPath = rDebugScriptPath;
      myIdeLib = ideLib;
      myBaseLib = baseLib;
      myLineCacheLib = lineCacheLib;

      // Linecache-needed implies a linecache lib, which updateRubyLib relies on.
      assert !lineCacheNeeded || lineCacheLib != null;
    }
  }
}
