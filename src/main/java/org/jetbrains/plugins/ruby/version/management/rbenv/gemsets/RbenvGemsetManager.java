/*
 * Manages rbenv gemsets for Ruby SDKs and modules: it finds a module's gemset config file in its
 * content roots, parses it into gemset names, writes a new selection back, and creates gemsets
 * through the rbenv executable or as directories in the project. Named gemsets live in a "gemsets"
 * folder under the SDK's version directory, which is reached by climbing two levels up from the
 * interpreter path. They are matched to gemset SDKs in the SDK table through their home directory
 * and their stored gemset name. Local gemsets are dot-prefixed names resolved against the Rails
 * application root or the content roots, and they can be marked as excluded folders. When parsing,
 * the "global" gemset is assumed unless the config names "global" or "-global" itself.
 */
package org.jetbrains.plugins.ruby.version.management.rbenv.gemsets;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.ProjectJdkTable;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ContentEntry;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.AtomicClearableLazyValue;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.io.StreamUtil;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemManager;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.remote.RubyRemoteInterpreterManager;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.run.RubyRunner;
import org.jetbrains.plugins.ruby.ruby.run.RunnerUtil;
import org.jetbrains.plugins.ruby.ruby.run.context.RubyRunnerExecutionContext;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.jruby.JRubySdkType;
import org.jetbrains.plugins.ruby.version.management.RubySdkInfo;
import org.jetbrains.plugins.ruby.version.management.rbenv.RbenvSdkData;

/**
 * All members are static and the constructor is private, so the class only groups helpers that
 * share the constants below.
 */
public class RbenvGemsetManager {
  public static final String RBENV_GEMSETS_DIRECTORY_NAME = "gemsets";
  public static final String DOT_PREFIX = ".";
  public static final String RBENV_VERSION_ENV = "RBENV_VERSION";
  public static final String RBENV_GEMSETS_ENV = "RBENV_GEMSETS";
  public static final String GEMS_FOLDER = "gems";
  public static final String RBENV_GLOBAL_GEMSET = "global";
  /**
   * Config token that turns off the implied "global" gemset; it is kept when parsing so callers
   * can tell an opted-out config from one that only omits "global".
   */
  public static final String RBENV_GLOBAL_GEMSET_DISABLED = "-global";
  public static final String BUNDLER_FOLDER = "bundler";
  /**
   * Passed as the requestor when the config file is rewritten, so file events from this class's
   * writes carry this object.
   */
  public static final Object RBENV_GEMSETS_CONFIG_REQUESTOR = new Object();
  /**
   * The plugin check touches the file system, so it is computed once on first access and cached
   * until the value is cleared.
   */
  public static final AtomicClearableLazyValue<Boolean> RBENV_PLUGIN_INSTALLED = new AtomicClearableLazyValue<Boolean>() {
    @Override
    @NotNull
    protected Boolean compute() {
      return isRbenvGemsetsPluginEnabled();
    }
  };
  @NonNls
  static final String RBENV_GEMSETS_FILE_NAME = ".rbenv-gemsets";
  private static final Logger LOG = Logger.getInstance(RbenvGemsetManager.class);
  private static final String RBENV_SHIMS_PATH = ".rbenv/shims/";

  private RbenvGemsetManager() {
  }

  /**
   * Runs "<rbenv> gemset create <version> <gemset>" in the calling thread, waiting at most the
   * "command.line.execution.timeout" registry value; a failure is only logged, so callers get no
   * signal of it.
   */
  public static void createGemset(@NotNull final Sdk sdk,
                                  @Nullable Module module,
                                  @Nullable Project project,
                                  @NotNull final String gemset,
                                  @NotNull final String version) {
    final RubyRunner runner = RunnerUtil.getRunner(sdk, module);
    // The executable path comes from the SDK's rbenv data and may start with "~", which is
    // expanded before the command runs.
    final String value = RbenvSdkData.notNullFrom(sdk).getVersionManagerPath();
    final String rbenvExecutable = FileUtil.expandUserHome(value);
    try {
      runner.execute(RubyRunnerExecutionContext
                       .create(sdk, rbenvExecutable, "gemset", "create", version, gemset)
                       .withProject(project)
                       .withPatchWithVersionManager(false)
                       .inSameThread(Registry.intValue("command.line.execution.timeout")));
    }
    catch (ExecutionException e) {
      LOG.error(e.getMessage());
    }
  }

  @Nullable
  public static Sdk getGemsetSdk(@NotNull final Sdk sdk, @NotNull final String gemset) {
    final List<Sdk> sdks = ContainerUtil.filter(getGemsetsSdk(sdk), (gemsetSdk) -> {
      return gemset.equals(getRbenvGemset(gemsetSdk));
    });
    // An ambiguous match counts as no match: null is returned for zero results and also for two or
    // more.
    return sdks.isEmpty() || sdks.size() > 1 ? null : sdks.get(0);
  }

  @Nullable
  public static String getGemsetSdkVersion(@NotNull final Sdk sdk) {
    final VirtualFile sdkVersionDirectory = getSdkHomeDirectory(sdk);
    if (sdkVersionDirectory == null) {
      return null;
    }
    return sdkVersionDirectory.getName();
  }

  /**
   * Adds every resolved local gemset folder as an exclude folder on the given entry, but only when
   * the module really uses rbenv gemsets.
   */
  public static void addRbenvLocalGemsetsExcludedFolders(@NotNull final Module module,
                                                         @Nullable Sdk sdk,
                                                         @NotNull ContentEntry contentEntry) {
    if (!useRbenvGemsets(module, sdk)) {
      return;
    }

    for (VirtualFile gemset : getLocalGemsetFolders(module, sdk)) {
      contentEntry.addExcludeFolder(gemset.getUrl());
    }
  }

  /**
   * Requires a module, an SDK whose home path contains "rbenv", and a gemset config file in one of
   * the module's content roots.
   */
  public static boolean useRbenvGemsets(@Nullable final Module module, @Nullable Sdk sdk) {
    return module != null && RbenvGemsetManager.isRbenvSdk(sdk) && RbenvGemsetManager.getConfigVirtualFile(module) != null;
  }

  @Nullable
  public static VirtualFile createLocalGemset(@NotNull final Module module, @NotNull final String localGemsetName) {
    for (VirtualFile file : ModuleRootManager.getInstance(module).getContentRoots()) {
      try {
        final VirtualFile localGemsetDirectory = ApplicationManager.getApplication().runWriteAction(
          new ThrowableComputable<VirtualFile, IOException>() {
            @Override
            public VirtualFile compute() throws IOException {
              return file.createChildDirectory(this, localGemsetName);
            }
          }
        );
        if (localGemsetDirectory == null) {
          continue;
        }
        return localGemsetDirectory;
      }
      catch (IOException e) {
        LOG.error("Cannot create local gemset " + file.getPath() + "; " + e.getMessage());
        return null;
      }
    }
    return null;
  }

  @Nullable
  private static VirtualFile createRbenvGemsetConfig(@NotNull final Module module) {
    for (VirtualFile file : ModuleRootManager.getInstance(module).getContentRoots()) {
      try {
        final VirtualFile configFile = ApplicationManager.getApplication().runWriteAction(
          new ThrowableComputable<VirtualFile, IOException>() {
            @Override
            public VirtualFile compute() throws IOException {
              return file.createChildData(this, RBENV_GEMSETS_FILE_NAME);
            }
          }
        );
        if (configFile == null) {
          continue;
        }
        return configFile;
      }
      catch (IOException e) {
        LOG.error("Cannot create " + RBENV_GEMSETS_FILE_NAME + " file under " + file.getPath());
        return null;
      }
    }
    return null;
  }

  public static boolean isRbenvGemsetConfig(@NotNull final Module module, @NotNull final VirtualFile file) {
    return file.equals(getConfigVirtualFile(module));
  }

  @Nullable
  public static PsiFile getRbenvGemsetConfig(@NotNull final Module module) {
    final VirtualFile configVirtualFile = getConfigVirtualFile(module);
    if (configVirtualFile == null) {
      return null;
    }
    return ReadAction.compute(() -> PsiManager.getInstance(module.getProject()).findFile(configVirtualFile));
  }

  @Nullable
  public static VirtualFile getConfigVirtualFile(@NotNull Module module) {
    if (module.isDisposed()) {
      return null;
    }

    VirtualFile config = null;
    // Roots are scanned in order and the first root holding either file wins; within one root
    // ".rbenv-gemsets" is preferred over ".ruby-gemset".
    for (VirtualFile file : ModuleRootManager.getInstance(module).getContentRoots()) {
      VirtualFile child = file.findChild(RBENV_GEMSETS_FILE_NAME);
      if (child != null) {
        config = child;
        break;
      }
      child = file.findChild(".ruby-gemset");
      if (child != null) {
        config = child;
        break;
      }
    }
    return config;
  }

  @NotNull
  public static List<String> getRbenvGemsetNames(@NotNull final Sdk sdk) {
    final List map = ContainerUtil.map(getRbenvGemsets(sdk), file -> file.getName());
    return map;
  }

  @NotNull
  private static VirtualFile[] getRbenvGemsets(@NotNull final Sdk sdk) {
    final VirtualFile gemsetsFolder = getGemsetsFolder(sdk);
    if (gemsetsFolder == null) {
      return VirtualFile.EMPTY_ARRAY;
    }

    // Only directories count as gemsets; stray files inside the gemsets folder are skipped.
    return ContainerUtil.filter(gemsetsFolder.getChildren(), file -> file.isDirectory()).toArray(VirtualFile.EMPTY_ARRAY);
  }

  @Nullable
  public static VirtualFile getGemsetsFolder(@NotNull final Sdk sdk) {
    final VirtualFile sdkHome = getSdkHomeDirectory(sdk);
    if (sdkHome == null) {
      return null;
    }
    return sdkHome.findChild(RBENV_GEMSETS_DIRECTORY_NAME);
  }

  @Nullable
  private static VirtualFile getSdkHomeDirectory(@NotNull final Sdk sdk) {
    final String sdkHomePath = getSdkHomePath(sdk);
    if (sdkHomePath == null) {
      return null;
    }
    return VirtualFileManager.getInstance().findFileByUrl(VirtualFileManager.constructUrl(
      ApplicationManager.getApplication().isUnitTestMode() ? "temp" : "file", sdkHomePath));
  }

  @Nullable
  private static String getSdkHomePath(@NotNull final Sdk sdk) {
    final String sdkHomeDirectory = sdk.getHomePath(); // <sdk>/<ruby version>/bin/ruby
    if (sdkHomeDirectory == null) {
      return null;
    }
    final String homeDirectoryParent = new File(sdkHomeDirectory).getParent();
    if (homeDirectoryParent == null) {
      return null;
    }
    return new File(homeDirectoryParent).getParent();
  }

  @NotNull
  private static Set<VirtualFile> getLocalGemsetsFolders(Module module, @NotNull final String text) {
    final List<String> gemsets = getRbenvConfiguredGemsets(text);
    //remove global gemsets
    gemsets.remove(RBENV_GLOBAL_GEMSET_DISABLED);
    gemsets.remove(RBENV_GLOBAL_GEMSET);
    final Set set =
      ContainerUtil.map2SetNotNull(gemsets, (gemsetName) -> getLocalGemsetFolder(module, gemsetName));
    return set;
  }

  @NotNull
  public static List<String> getLocalGemsets(@NotNull Module module, @Nullable Sdk sdk) {
    final List<String> gemsets = getCommandLineRbenvGemsets(module, sdk);
    gemsets.remove(RBENV_GLOBAL_GEMSET);
    return filterLocalGemsets(gemsets);
  }

  @NotNull
  public static List<String> filterLocalGemsets(@NotNull Collection<String> gemsets) {
    final List list = ContainerUtil.filter(gemsets, RbenvGemsetManager::isLocalGemset);
    return list;
  }

  private static boolean isLocalGemset(String gemset) {
    // Local gemsets are told apart from named ones only by the leading dot.
    return gemset.startsWith(DOT_PREFIX);
  }

  @NotNull
  public static List<String> getCommandLineRbenvGemsets(@NotNull Module module, Sdk sdk) {
    final List<String> gemsets = getRbenvConfiguredGemsets(module, sdk);
    gemsets.remove(RBENV_GLOBAL_GEMSET_DISABLED);
    return gemsets;
  }

  @NotNull
  public static List<String> getCurrentGemsetsOnly(@NotNull Module module) {
    final List<String> gemsets = getRbenvCurrentGemsets(module);
    gemsets.remove(RBENV_GLOBAL_GEMSET_DISABLED);
    gemsets.remove(RBENV_GLOBAL_GEMSET);
    return gemsets;
  }

  @NotNull
  public static List<String> getRbenvCurrentGemsets(@Nullable Module module) {
    if (module == null) {
      final List list = Collections.emptyList();
      return list;
    }
    final PsiFile config = getRbenvGemsetConfig(module);
    if (config == null) {
      final List list = ContainerUtil.emptyList();
      return list;
    }
    return getRbenvConfiguredGemsets(ReadAction.compute(() -> config.getText()));
  }

  @NotNull
  public static List<String> getRbenvConfiguredGemsets(@NotNull final Module module, @Nullable Sdk sdk) {
    if (!useRbenvGemsets(module, sdk)) {
      final List list = Collections.emptyList();
      return list;
    }

    final String text = getConfigText(module);
    if (text == null) {
      final List list = Collections.emptyList();
      return list;
    }
    return getRbenvConfiguredGemsets(text);
  }

  @Nullable
  public static String getConfigText(@NotNull final Module module) {
    final VirtualFile config = getConfigVirtualFile(module);
    if (config == null) {
      return null;
    }
    String text = "";
    try {
      // Reads the file's stored content through the virtual file, so unsaved editor changes are
      // not included; saveConfigFile flushes them.
      text = StreamUtil.readText(config.getInputStream(), config.getCharset());
    }
    catch (IOException e) {
      LOG.error("Cannot read .rbenv-gemset(s) file (" + config.getPath() + "): " + e.getMessage());
    }
    return text;
  }

  @NotNull
  private static List<String> getRbenvConfiguredGemsets(@NotNull final String text) {
    String withGlobal = text;
    // "global" is implied unless the text names it or "-global": "foo bar" gives [foo, bar,
    // global], "-global\nfoo" gives [-global, foo], and "" gives [global].
    if (!hasGlobal(withGlobal) && !hasGlobalDisabled(withGlobal)) {
      if (!withGlobal.isEmpty()) {
        withGlobal += "\n";
      }
      withGlobal += RBENV_GLOBAL_GEMSET;
    }
    return new ArrayList<>(ContainerUtil.filter(withGlobal.split("[ \\n]"), gemset -> !gemset.isEmpty()));
  }

  @Nullable
  public static String getShimsCommandPath(@NotNull final String command) {
    final VirtualFile homeDir = VfsUtil.getUserHomeDir();
    if (homeDir == null) {
      return null;
    }
    final VirtualFile rubyShims = homeDir.findFileByRelativePath(RBENV_SHIMS_PATH + command);
    return rubyShims == null ? null : rubyShims.getPath();
  }

  @Contract("null -> false")
  public static boolean isRbenvSdk(@Nullable Sdk sdk) {
    // The check is only a substring test on the home path, so an SDK counts as rbenv-managed
    // whenever "rbenv" appears anywhere in its path.
    if (sdk == null) return false;
    return isRbenvSdkPath(sdk.getHomePath());
  }

  public static boolean isLocalRbenvSdk(@Nullable Sdk sdk) {
    return isRbenvSdk(sdk) &&
           !RubyRemoteInterpreterManager.getInstance().isRemoteSdk(sdk);
  }

  public static boolean isGemsetOfSdk(@NotNull final Sdk rootSdk, @NotNull final Sdk gemset) {
    // True only when rootSdk is itself the root rbenv SDK for its path and the gemset SDK shares
    // its home directory.
    return isRbenvSdk(rootSdk) &&
           isRootRbenvSdk(rootSdk) &&
           getGemsetsSdk(rootSdk).contains(gemset);
  }

  /**
   * An SDK is a gemset SDK exactly when its rbenv additional data holds a gemset name.
   */
  public static boolean isGemsetSdk(@Nullable final Sdk sdk) {
    return getRbenvGemset(sdk) != null;
  }

  public static boolean isGemsetSdk(@NotNull final RubySdkInfo sdkInfo) {
    return sdkInfo.getGemSet() != null;
  }

  @Contract("null -> false")
  public static boolean isRbenvSdkPath(@Nullable final String path) {
    return path != null && path.contains("rbenv");
  }

  public static void applyRbenvGemsetsToConfig(@NotNull final Module module,
                                               final Collection<String> gemsetNames) {
    final VirtualFile configVirtualFile = getConfigVirtualFile(module);
    // With nothing selected and no config present there is nothing to record, so no file is
    // created.
    if (gemsetNames.isEmpty() && configVirtualFile == null) {
      return;
    }
    final VirtualFile config = configVirtualFile != null ? configVirtualFile : createRbenvGemsetConfig(module);
    if (config == null) {
      return;
    }

    try {
      final String configText = StreamUtil.readText(config.getInputStream(), config.getCharset());
      ArrayList<String> gemsets = new ArrayList<>(gemsetNames);
      // Leaving "global" unselected must be written out as "-global", because the parser implies
      // "global" whenever neither token is present.
      if (!gemsets.contains(RBENV_GLOBAL_GEMSET)) {
        gemsets.add(RBENV_GLOBAL_GEMSET_DISABLED);
      }
      // A selected "global" is written only if the existing config already names it, since it is
      // implied anyway; e.g. names [foo, global] over config "foo" give the text "foo".
      if (gemsets.contains(RBENV_GLOBAL_GEMSET) && !hasGlobal(configText)) {
        gemsets.remove(RBENV_GLOBAL_GEMSET);
      }
      final String gemsetsText = StringUtil.join(gemsets, "\n");
      // The new content is written in a write action, using the file's own charset and the class
      // requestor; a write error is only logged.
      ApplicationManager.getApplication().runWriteAction(() -> {
        try {
          config.setBinaryContent(gemsetsText.getBytes(config.getCharset()), -1, -1, RbenvGemsetManager.RBENV_GEMSETS_CONFIG_REQUESTOR);
        }
        catch (IOException e) {
          LOG.error("Cannot apply selected gemsets " + gemsetsText + " to the config file " + config.getPath());
        }
      });
    }
    catch (IOException e) {
      LOG.warn("Cannot read " + RBENV_GEMSETS_FILE_NAME + "; " + e.getMessage());
    }
  }

  private static boolean hasGlobal(@NotNull String configText) {
    // Uses the same space and newline tokenizing as the parser, so "global" must be a whole token
    // and "-global" does not count.
    return ContainerUtil.newArrayList(configText.split("[ \\n]")).contains(RbenvGemsetManager.RBENV_GLOBAL_GEMSET);
  }

  public static boolean hasGlobalDisabled(@NotNull final Module module) {
    // A module without a config file is reported as having global disabled.
    final String configText = getConfigText(module);
    return configText == null || hasGlobalDisabled(configText);
  }

  private static boolean hasGlobalDisabled(@NotNull String configText) {
    return ContainerUtil.newArrayList(configText.split("[ \\n]")).contains(RbenvGemsetManager.RBENV_GLOBAL_GEMSET_DISABLED);
  }

  public static boolean isGlobalGemsetSdk(@NotNull Sdk sdk) {
    return RbenvGemsetManager.RBENV_GLOBAL_GEMSET.equals(getRbenvGemset(sdk));
  }

  @Nullable
  public static String getRbenvGemset(@Nullable Sdk sdk) {
    // Null when the SDK is null or carries no rbenv additional data.
    final RbenvSdkData rbenvSdkAdditionalData = RbenvSdkData.from(sdk);
    return rbenvSdkAdditionalData == null ? null : rbenvSdkAdditionalData.getGemsetName();
  }

  @Nullable
  public static Sdk findRootRbenvSdk(Sdk @NotNull ... gemsetOrSdks) {
    return findRootRbenvSdk(getRubySdks(), gemsetOrSdks);
  }

  @Nullable
  public static Sdk findRootRbenvSdk(@NotNull final Collection<? extends Sdk> sdks, final Sdk @NotNull ... gemsetOrSdks) {
    // Returns the first rbenv SDK that is not a gemset and whose home path equals that of every
    // given SDK; with no SDKs given, the first such SDK matches.
    return (Sdk)ContainerUtil.find(sdks, sdk -> {
      boolean hasCommonRoot = true;
      for (Sdk aSdk : gemsetOrSdks) {
        hasCommonRoot &= Comparing.equal(sdk.getHomePath(), aSdk.getHomePath());
      }
      return isRbenvSdk(sdk) && !isGemsetSdk(sdk) && hasCommonRoot;
    });
  }

  @Nullable
  public static Sdk findRootRbenvSdk(@NotNull final String version) {
    return ContainerUtil.find(getRubySdks(), (sdk) -> {
      return isRbenvSdk(sdk) && !isGemsetSdk(sdk) && Comparing.equal(version, getSdkVersion(sdk));
    });
  }

  public static boolean isRootRbenvSdk(@NotNull final Sdk sdk) {
    // An SDK is the root when the root lookup for its own home path returns that same SDK.
    return RubySdkUtil.equalSdks(findRootRbenvSdk(sdk), sdk);
  }

  @Nullable
  public static String fetchGemGemset(@NotNull final GemInfo gemInfo) {
    final int gemsetsFolderIndex = gemInfo.getUrl().indexOf(RBENV_GEMSETS_DIRECTORY_NAME);
    if (gemsetsFolderIndex == -1) {
      return null;
    }
    final String gemsetWithTail = StringUtil.substringAfter(gemInfo.getUrl(), RBENV_GEMSETS_DIRECTORY_NAME + "/");
    if (gemsetWithTail == null) {
      return null;
    }
    return gemsetWithTail.substring(0, gemsetWithTail.indexOf("/"));
  }

  public static void refreshGemsetFolder(@NotNull final Sdk rootSdk, @NotNull final String gemset) {
    // Refreshes the "gemsets/<gemset>" folder under the SDK's version directory in the virtual
    // file system, so a gemset created outside the IDE becomes visible to the lookups above.
    final VirtualFile sdkHome = getSdkHomeDirectory(rootSdk);
    if (sdkHome == null) {
      return;
    }
    VirtualFileManager.getInstance().refreshAndFindFileByUrl(sdkHome.getUrl() + File.separator + RBENV_GEMSETS_DIRECTORY_NAME +
                                                             File.separator + gemset);
  }

  public static boolean hasGemset(@NotNull final Sdk rootSdk, @NotNull final String gemset) {
    // Checks only the named gemsets folder of the SDK version; local dot-prefixed gemsets are
    // checked by hasLocalGemset.
    final VirtualFile gemsetsFolder = getGemsetsFolder(rootSdk);
    return gemsetsFolder != null && gemsetsFolder.findChild(gemset) != null;
  }

  public static boolean hasLocalGemset(@NotNull final Module module, @NotNull final String gemset) {
    return getLocalGemsetFolder(module, gemset) != null;
  }

  @NotNull
  public static List<Sdk> getGemsetsSdk(@NotNull final Sdk rootSdk) {
    final List list = ContainerUtil.filter(getRubySdks(), sdk ->
      isGemsetSdk(sdk) && Comparing.equal(sdk.getHomeDirectory(), rootSdk.getHomeDirectory()));
    return list;
  }

  @NotNull
  public static List<Sdk> getConfiguredGemsetSdks(@NotNull final Sdk rootSdk, Collection<String> gemsets) {
    final List<Sdk> gemsetSdks = getGemsetsSdk(rootSdk);
    final List list =
      ContainerUtil.filter(gemsetSdks, sdk -> !ContainerUtil.filter(gemsets, configuredGemset -> {
        return configuredGemset.equals(getRbenvGemset(sdk));
      }).isEmpty());
    return list;
  }

  @NotNull
  public static List<Sdk> getRubySdks() {
    final List<Sdk> sdks = new ArrayList<>();
    sdks.addAll(ProjectJdkTable.getInstance().getSdksOfType(RubySdkType.getInstance()));
    sdks.addAll(ProjectJdkTable.getInstance().getSdksOfType(JRubySdkType.getInstance()));
    return sdks;
  }

  @Nullable
  public static String getSdkVersion(@NotNull final Sdk sdk) {
    final VirtualFile sdkHome = sdk.getHomeDirectory();
    if (sdkHome == null) {
      return null;
    }
    final VirtualFile bin = sdkHome.getParent();
    if (bin == null) {
      return null;
    }
    final VirtualFile version = bin.getParent();
    if (version == null) {
      return null;
    }
    return version.getName();
  }

  public static void refreshAttachedGemsetSdks(@NotNull final Module module) {
    // Refreshes the module's SDK first, then each gemset SDK named in its config, so gem data from
    // both levels is reloaded.
    final Sdk sdk = RModuleUtil.getInstance().findRubySdkForModule(module);
    if (!RbenvGemsetManager.isRbenvSdk(sdk)) {
      return;
    }
    GemManager.getInstance().refresh(sdk);
    final List<String> gemsets = getRbenvConfiguredGemsets(module, sdk);
    getConfiguredGemsetSdks(sdk, gemsets).forEach(gemset -> GemManager.getInstance().refresh(gemset));
  }

  @NotNull
  public static Collection<String> getGemsetGemsURLs(@NotNull final Sdk sdk) {
    final String gemset = RbenvGemsetManager.getRbenvGemset(sdk);
    if (gemset == null) {
      final List list = ContainerUtil.emptyList();
      return list;
    }
    final VirtualFile gemsetDirectory = ContainerUtil.find(getRbenvGemsets(sdk), file -> gemset.equals(file.getName()));
    if (gemsetDirectory == null) {
      final List list = ContainerUtil.emptyList();
      return list;
    }
    return new SmartList<>(gemsetDirectory.getUrl() + File.separator + GEMS_FOLDER,
                           gemsetDirectory.getUrl() + File.separator + BUNDLER_FOLDER + File.separator + GEMS_FOLDER);
  }

  @NotNull
  public static List<VirtualFile> getLocalGemsetFolders(@NotNull final Module module, @Nullable Sdk sdk) {
    final List<String> actualConfiguredGemsets = RbenvGemsetManager.getLocalGemsets(module, sdk);
    final List list = ContainerUtil.mapNotNull(actualConfiguredGemsets, gemsetName -> {
      if (gemsetName.startsWith(DOT_PREFIX)) {
        return getLocalGemsetFolder(module, gemsetName);
      }
      return null;
    });
    return list;
  }

  @Nullable
  public static VirtualFile getLocalGemsetFolder(@NotNull final Module module, @NotNull final String localGemsetName) {
    if (!isLocalGemset(localGemsetName)) {
      return null;
    }
    RailsApp app = RailsApp.fromModule(module);
    // When the module is a Rails app with a root, only that root is searched; the content roots
    // are not tried even if the child is missing.
    if (app != null) {
      VirtualFile file = app.getRailsApplicationRoot();
      if (file != null) {
        return file.findChild(localGemsetName);
      }
    }
    if (module.isDisposed()) {
      return null;
    }
    // Falls back to the first content root that holds the relative path.
    for (VirtualFile root : ModuleRootManager.getInstance(module).getContentRoots()) {
      final VirtualFile dir = root.findFileByRelativePath(localGemsetName);
      if (dir != null) {
        return dir;
      }
    }
    return null;
  }

  public static void excludeLocalGemsets(@NotNull final Module module) {
    // Uses the current PSI text of the config, so local gemsets named only in unsaved edits are
    // excluded as well.
    final PsiFile gemsetConfig = getRbenvGemsetConfig(module);
    if (gemsetConfig == null) {
      return;
    }
    for (VirtualFile localGemsetDirectory : getLocalGemsetsFolders(module, gemsetConfig.getText())) {
      markFolderAsExcluded(module, localGemsetDirectory);
    }
  }

  public static void excludeAndUpdateLocalGemset(@NotNull final Module module, @NotNull final VirtualFile gemsetDirectory) {
    // The module's gemset is updated only when the folder was newly excluded, which avoids a
    // rebuild for folders already handled.
    if (!markFolderAsExcluded(module, gemsetDirectory)) {
      return;
    }
    GemManager.updateGemset(module);
  }

  private static boolean markFolderAsExcluded(@NotNull final Module module, @NotNull final VirtualFile gemset) {
    // Returns false for folders that are already excluded or lie outside every content root, so no
    // model change is made for them.
    ProjectFileIndex fileIndex = ProjectRootManager.getInstance(module.getProject()).getFileIndex();
    if (fileIndex.isExcluded(gemset)) {
      return false;
    }
    VirtualFile root = fileIndex.getContentRootForFile(gemset);
    if (root == null) {
      return false;
    }
    // The folder is excluded on the content entry whose URL equals the folder's content root, and
    // the model is committed in a write action; true means the change was committed.
    return WriteAction.compute(() -> {
      ModifiableRootModel modifiableModel = ModuleRootManager.getInstance(module).getModifiableModel();
      try {
        for (ContentEntry entry : modifiableModel.getContentEntries()) {
          if (StringUtil.equals(root.getUrl(), entry.getUrl())) {
            entry.addExcludeFolder(gemset);
            modifiableModel.commit();
            return true;
          }
        }
        return false;
      }
      finally {
        // A committed model is already disposed; otherwise, on a miss or an exception, the
        // uncommitted model is disposed here so it does not leak.
        if (!modifiableModel.isDisposed()) {
          modifiableModel.dispose();
        }
      }
    });
  }

  public static void updateLibraries(@NotNull final Sdk rootSdk, @NotNull final Module module) {
    // Blocks until the work runs on the event thread with the current modality, refreshing the
    // gemset SDKs, then the root SDK, then the module's gemset data.
    ApplicationManager.getApplication().invokeAndWait(() -> {
      final List<String> gemsets = getRbenvCurrentGemsets(module);
      final List<Sdk> gemsetSdks = getConfiguredGemsetSdks(rootSdk, gemsets);
      for (Sdk gemsetSdk : gemsetSdks) {
        GemManager.getInstance().refresh(gemsetSdk);
      }
      GemManager.getInstance().refresh(rootSdk);
      GemManager.updateGemset(module);
    }, ModalityState.current());
  }

  /**
   * Saves unsaved editor changes to the config file so that stream reads such as getConfigText see
   * them.
   */
  public static void saveConfigFile(@NotNull final Module module) {
    final VirtualFile config = getConfigVirtualFile(module);
    if (config == null) {
      return;
    }
    final Document document = FileDocumentManager.getInstance().getDocument(config);
    if (document == null) {
      return;
    }
    FileDocumentManager.getInstance().saveDocument(document);
  }

  /**
   * Treats the plugin as installed if either the rbenv plugins directory in the user's home or the
   * system binary exists.
   */
  private static boolean isRbenvGemsetsPluginEnabled() {
    return FileUtil.exists(FileUtil.expandUserHome("~/.rbenv/plugins/rbenv-gemset")) ||
                           FileUtil.exists("/usr/local/bin/rbenv-gemset");
  }

}
