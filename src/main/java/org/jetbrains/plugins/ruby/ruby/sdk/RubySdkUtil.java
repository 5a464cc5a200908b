/*
 * Static helpers that classify Ruby SDKs, resolve their class and gem roots, build mock SDKs for
 * tests and translate paths between Windows and Cygwin forms. Version checks come from
 * RubyLanguageLevelPusher's effective language level for the SDK, and implementation checks come
 * from the SDK version string. The effective level also picks the bundled stubs folder, which is
 * found relative to the jar or classes directory that holds RubySdkType. getSdkRoots may first run
 * a synchronous load-path initialization before it reads the root provider. createMockSdk fills
 * roots, then additional data, then gem roots, and commits them in one step.
 */
package org.jetbrains.plugins.ruby.ruby.sdk;

import com.intellij.CommonBundle;
import com.intellij.ide.highlighter.ArchiveFileType;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileTypes.FileTypeRegistry;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.ProjectJdkTable;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkAdditionalData;
import com.intellij.openapi.projectRoots.SdkModificator;
import com.intellij.openapi.projectRoots.SdkType;
import com.intellij.openapi.projectRoots.SdkTypeId;
import com.intellij.openapi.projectRoots.impl.MockSdk;
import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.JarFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.util.ObjectUtils;
import com.intellij.util.PathMappingSettings;
import com.intellij.util.PathUtil;
import com.intellij.util.PlatformUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;
import com.intellij.util.indexing.provided.ProvidedIndexExtension;
import com.intellij.util.text.VersionComparatorUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemManager;
import org.jetbrains.plugins.ruby.gem.RubyGemsEnvironment;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.nativerb.RubyStubBuilderService;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RubyLanguageLevelPusher;
import org.jetbrains.plugins.ruby.ruby.sdk.jruby.JRubySdkUtil;
import org.jetbrains.plugins.ruby.utils.OSUtil;
import org.jetbrains.plugins.ruby.version.management.rvm.LocalRvmPathsSettings;
import org.jetbrains.plugins.ruby.version.management.rvm.RVMSupportUtil;
import org.jetbrains.plugins.ruby.version.management.rvm.RvmVersionManagerHandler;
import org.jetbrains.plugins.ruby.version.management.system.RubySystemVersionManagerHandler;

public final class RubySdkUtil {

  /**
   * Path prefixes used to move between Cygwin paths and Windows paths: a drive is written as
   * /cygdrive/<letter>/, and /usr/ stands for the Cygwin install folder.
   */
  @NonNls
  private static final String CYGDRIVE = "/cygdrive/";
  @NonNls
  private static final String USR = "/usr/";

  /**
   * Folder names of the bundled stubs; getStubsDir looks up one of the versioned names below,
   * under this folder when it exists.
   */
  @NonNls
  public static final String RUBYSTUBS_OLD = "rubystubs";
  @NonNls
  private static final String RUBYSTUBS_DIR18 = "rubystubs18";
  @NonNls
  private static final String RUBYSTUBS_DIR19 = "rubystubs19";
  @NonNls
  private static final String RUBYSTUBS_DIR193 = "rubystubs193";
  @NonNls
  private static final String RUBYSTUBS_DIR20 = "rubystubs20";
  @NonNls
  private static final String RUBYSTUBS_DIR21 = "rubystubs21";
  @NonNls
  private static final String RUBYSTUBS_DIR22 = "rubystubs22";
  @NonNls
  private static final String RUBYSTUBS_DIR23 = "rubystubs23";
  @NonNls
  private static final String RUBYSTUBS_DIR24 = "rubystubs24";
  @NonNls
  private static final String RUBYSTUBS_DIR25 = "rubystubs25";
  @NonNls
  private static final String RUBYSTUBS_DIR26 = "rubystubs26";
  @NonNls
  private static final String RUBYSTUBS_DIR27 = "rubystubs27";
  @NonNls
  private static final String JAR = ".jar";
  private static final Logger LOGGER = Logger.getInstance(RubySdkUtil.class);
  /**
   * Matches a path that starts with a drive letter, a colon and a slash or backslash; group 1 is
   * that whole prefix and group 2 is the letter.
   */
  @NonNls
  private static final Pattern WINDOWS_PATH = Pattern.compile("(([a-zA-Z]):[\\\\/]).*");

  private RubySdkUtil() {}

  public static boolean isRubySDK(final @Nullable Sdk sdk) {
    return sdk != null && isRubySdkType(sdk.getSdkType());
  }

  public static boolean isRubySdkType(final @Nullable SdkTypeId sdkTypeId) {
    return sdkTypeId instanceof RubySdkType;
  }

  public static boolean isSDKValid(final @Nullable Sdk sdk) {
    return isRubySDK(sdk) && isRubyInterpreterExist(sdk);
  }

  /**
   * Casts the SDK type to RubySdkType without a check, so callers must pass a Ruby SDK; isSDKValid
   * does that check first.
   */
  public static boolean isRubyInterpreterExist(final @Nullable Sdk rubySdk) {
    if (rubySdk == null) {
      return false;
    }
    // Mock SDKs call the two-argument check with false, while real SDKs use the one-argument form.
    return (rubySdk instanceof MockSdk) ?
             ((RubySdkType)rubySdk.getSdkType()).isValidSdkHome(rubySdk.getHomePath(), false) :
             ((RubySdkType)rubySdk.getSdkType()).isValidSdkHome(rubySdk.getHomePath());
  }

  public static boolean isRubySdkDisposed(final @NotNull Sdk sdk) {
    return !RubySdkInvalidator.isValid(sdk);
  }

  /**
   * A ProcessCanceledException aborts the surrounding progress-driven work instead of letting it
   * go on with an invalidated SDK.
   */
  public static void checkIfRubySdkDisposed(final @NotNull Sdk sdk) {
    if (RubySdkUtil.isRubySdkDisposed(sdk))
      throw new ProcessCanceledException();
  }

  public static @NotNull String getGemsBinFolderPath(final @NotNull Sdk sdk) {
    return RubySdkAdditionalData.notNullFrom(sdk).getGemsBinDirectory();
  }

  /**
   * Returns the SDK's CLASSES roots, but first makes sure the load paths of a Ruby SDK have been
   * computed.
   */
  public static VirtualFile[] getSdkRoots(@NotNull Sdk sdk) {
    SdkAdditionalData sdkAdditionalData = sdk.getSdkAdditionalData();
    // Initialization is requested only for Ruby additional data whose paths are not yet
    // initialized; other SDKs go straight to the root provider.
    if (sdkAdditionalData instanceof RubySdkAdditionalData && !((RubySdkAdditionalData)sdkAdditionalData).myInitializedPaths) {
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug(
          "Requesting immediate init for " + sdk + "; isDispatchThread=" + ApplicationManager.getApplication().isDispatchThread());
      }
      // On the dispatch thread the synchronous request runs under a modal progress dialog that
      // cannot be cancelled; on other threads it is called directly.
      if (ApplicationManager.getApplication().isDispatchThread()) {
        // hack to force roots init
        ProgressManager.getInstance().runProcessWithProgressSynchronously(
          () -> RubySdkLoadPathInitializer.INSTANCE.requestInitializationSynchronized(sdk),
          "Initializing SDK" + sdk.getName(), false, null);
      }
      else {
        RubySdkLoadPathInitializer.INSTANCE.requestInitializationSynchronized(sdk);
      }
      // While the SDK modificator is not yet committed the root provider still has the old roots,
      // so any temporary roots filled by initialization are returned in their place.
      List<VirtualFile> roots = ((RubySdkAdditionalData)sdkAdditionalData).myTemporaryRoots;
      if (roots != null) {
        LOGGER.debug("Taken temporary results because modificator is not committed yet");
        return roots.toArray(VirtualFile.EMPTY_ARRAY);
      }
    }
    return sdk.getRootProvider().getFiles(OrderRootType.CLASSES);
  }

  /**
   * @return sdk's data or throws exception if sdk doesn't have it
   */
  @Deprecated
  public static @NotNull RubySdkAdditionalData getRubySdkAdditionalData(@NotNull Sdk sdk) {
    final SdkAdditionalData data = sdk.getSdkAdditionalData();
    if (!(data instanceof RubySdkAdditionalData)) {
      throw new IllegalArgumentException("Unexpected type of sdk (" + sdk + ") addition data - " + data);
    }
    return (RubySdkAdditionalData)data;
  }

  public static PathMappingSettings getDefaultPathMappings(final @NotNull Sdk sdk, final @Nullable Module module) {
    return getRubySdkAdditionalData(sdk).getRunnerMappings(module);
  }

  /**
   * Collects the SDK roots and then, for each module of the project, the stubs and lib folder of
   * every gem. Entries are added to a list, so a gem shared by several modules appears once per
   * module; a null project gives just the SDK roots.
   */
  public static VirtualFile[] getSdkRootsWithAllGems(@NotNull Sdk sdk, @Nullable final Project project) {
    //working with project modules
    final List<VirtualFile> urls = new ArrayList<>();
    ContainerUtil.addAll(urls, getSdkRoots(sdk));
    if (project != null) {
      final Module[] modules = ModuleManager.getInstance(project).getModules();
      for (Module module : modules) {
        final Collection<GemInfo> gems = GemManager.getAllGems(module);
        for (GemInfo gem : gems) {
          // Generated stubs are skipped in unit test mode, so tests only see gem lib folders.
          VirtualFile stubs = ApplicationManager.getApplication().isUnitTestMode() ? null : RubyStubBuilderService.getInstance().getStubs(gem);
          if (stubs != null) {
            urls.add(stubs);
          }
          VirtualFile libFolder = gem.getLibFolder();
          if (libFolder != null) {
            urls.add(libFolder);
          }
        }
      }
    }
    return VfsUtilCore.toVirtualFileArray(urls);
  }

  /**
   * This method can be used if you need mock sdk. Method returns an existing sdk with given name, homepath and sdkroots,
   * otherwise it creates a new one.
   */
  public static Sdk findOrCreateMockSdk(final SdkType sdkType,
                                        final String versionName,
                                        final String interpreterPath,
                                        List<String> sdkRoots) {
    // An existing SDK is reused only when its name, home path and full root set all match;
    // otherwise a fresh mock SDK is built.
    final List<Sdk> existingSdks = ProjectJdkTable.getInstance().getSdksOfType(sdkType);
    for (Sdk sdk : existingSdks) {
      if (sdk.getName().equals(versionName) && StringUtil.equals(sdk.getHomePath(), interpreterPath)) {
        if (sdkRootsEqual(sdk, sdkRoots)) {
          return sdk;
        }
      }
    }
    return createMockSdk(sdkType, versionName, interpreterPath, sdkRoots);
  }

  /**
   * Compares the wanted roots with the SDK's CLASSES roots plus its gem roots, converted from URLs
   * to paths.
   */
  private static boolean sdkRootsEqual(Sdk sdk, List<String> sdkRoots) {
    List<String> existingRoots = new ArrayList<>();
    for (VirtualFile root : sdk.getRootProvider().getFiles(OrderRootType.CLASSES)) {
      existingRoots.add(root.getPath());
    }
    RubySdkAdditionalData data = ObjectUtils.tryCast(sdk.getSdkAdditionalData(), RubySdkAdditionalData.class);
    if (data != null) {
      for (String gemRootUrl : data.getGemsRootUrls()) {
        existingRoots.add(VfsUtilCore.urlToPath(gemRootUrl));
      }
    }
    // Sizes must match and every wanted root must be present, so order does not matter. With
    // duplicates only presence is checked: existing [a, b] matches wanted [a, a], but existing [a,
    // a] does not match wanted [a, b].
    if (existingRoots.size() != sdkRoots.size() || !existingRoots.containsAll(sdkRoots)) {
      return false;
    }
    return true;
  }

  /**
   * This method is used in mock sdk creation. Think twice before using it in distributive and not in tests.
   * Use {@link RubySdkUtil#findOrCreateMockSdk(SdkType, String, String, List)} instead.
   */
  public static Sdk createMockSdk(final SdkType sdkType,
                                  final String versionName,
                                  final String interpreterPath,
                                  List<String> sdkRoots) {
    // Starts from an empty root map on a clone of a new MockSdk. Every root, the additional data
    // and the gem roots are set through the modificator and take effect together at commitChanges.
    final MultiMap<OrderRootType, VirtualFile> roots = MultiMap.create();
    Sdk sdk = new MockSdk(versionName, interpreterPath, versionName, roots, sdkType).clone();

    // Gem environment setup happens before the modificator is taken, so the later steps work on an
    // SDK that already has it.
    RubyGemsEnvironment.init((MockSdk)sdk);

    final SdkModificator sdkModificator = sdk.getSdkModificator();

    sdkModificator.setHomePath(interpreterPath);

    for (String sdkRoot : sdkRoots) {
      if (VirtualFileManager.extractProtocol(sdkRoot) == null) {
        sdkRoot = VfsUtilCore.pathToUrl(sdkRoot);
      }
      VirtualFile root = VirtualFileManager.getInstance().findFileByUrl(sdkRoot);
      if (root == null) {
        // A missing root is silently skipped, except one whose URL contains gemsData; that case
        // fails at once with a message about the development setup.
        if (sdkRoot.contains("gemsData")) {
          throw new IllegalStateException(
            String.format("Cannot find sdk root \"%s\", have you set up your development environment according to " +
                          "https://docs.example/dev-setup#tests?",
                          sdkRoot));
        }
        continue;
      }

      // For an archive, the folder at META-INF/jruby.home/lib/ruby/1.8 inside it is added as well,
      // and the jar root replaces the local file as the root added below.
      if (FileTypeRegistry.getInstance().isFileOfType(root, ArchiveFileType.INSTANCE)) {
        root = JarFileSystem.getInstance().getJarRootForLocalFile(root);
        addToSourceAndClasses(sdkModificator,
                              root != null ? root.findFileByRelativePath("META-INF/jruby.home/lib/ruby/1.8") : null);
      }

      // Adds the root as both CLASSES and SOURCES; when an archive has no jar root this is a
      // no-op, because null is ignored.
      addToSourceAndClasses(sdkModificator, root);
    }

    // Ruby additional data is built only for a Ruby SDK type whose modificator is itself an Sdk.
    if (sdkType instanceof RubySdkType && sdkModificator instanceof Sdk) {
      RubySdkAdditionalData sdkAdditionalData = new RubySdkAdditionalData();

      // For an RVM interpreter the distribution id is the name of the interpreter's grandparent
      // folder. For example /home/u/.rvm/rubies/ruby-2.7.0/bin/ruby gives ruby-2.7.0, and the
      // manager path is a fixed mock value.
      if (RVMSupportUtil.isRVMInterpreter(interpreterPath, LocalRvmPathsSettings.getInstance())) {
        sdkAdditionalData.withVersionManagerSdkAdditionalData(RvmVersionManagerHandler.getInstance()
                                                                .createAdditionalData()
                                                                .withDistributionId(
                                                                  Paths.get(interpreterPath).getParent().getParent().getFileName()
                                                                    .toString(),
                                                                  null
                                                                )
                                                                .withVersionManagerPath("mock_rvm_path"));
      }
      else {
        sdkAdditionalData.withVersionManagerSdkAdditionalData(RubySystemVersionManagerHandler.getInstance().createAdditionalData());
      }

      RbConfig.initEmpty(sdkAdditionalData);
      sdkModificator.setSdkAdditionalData(sdkAdditionalData);

      // The version string is read from the SDK after the data is attached; its normalized form
      // and the language level derived from it are both stored.
      String versionString = sdk.getVersionString();
      sdkAdditionalData.setNormalizedVersionString(versionString);
      LanguageLevel languageLevel = RubyVersionUtil.extractLanguageLevelFromVersion(versionString);
      sdkAdditionalData.setLanguageLevel(languageLevel);

      // Gem roots start empty and are filled after this block, once all roots have been added.
      sdkAdditionalData.setGemsBinDirectory(sdkAdditionalData.computeInterpreterDir(interpreterPath));
      sdkAdditionalData.setGemsRootUrls(Collections.emptyList());
    }

    // Gem roots are found from the roots already added through the modificator, so this must
    // follow the root loop and come before the commit.
    SdkAdditionalData sdkAdditionalData = sdkModificator.getSdkAdditionalData();
    if (sdkAdditionalData instanceof RubySdkAdditionalData) {
      List<String> gemsRoots = RubySdkType.findGemsRoots(sdkModificator);
      ((RubySdkAdditionalData)sdkAdditionalData).setGemsRootUrls(gemsRoots);
    }
    // Commits home path, roots and additional data together; nothing set above is visible on the
    // SDK before this call.
    sdkModificator.commitChanges();

    return sdk;
  }

  /**
   * Registers one file under both CLASSES and SOURCES; a null file adds nothing.
   */
  static void addToSourceAndClasses(final @NotNull SdkModificator sdkModificator, @Nullable VirtualFile vFile) {
    if (vFile != null) {
      sdkModificator.addRoot(vFile, OrderRootType.CLASSES);
      sdkModificator.addRoot(vFile, OrderRootType.SOURCES);
    }
  }

  /**
   * Looks up the type's executable name in OS-specific places first (the macOS profile, or the
   * Windows root and Program Files), then by name search on every OS. The same path can appear
   * more than once.
   */
  private static @NotNull List<String> findInterpreters(@NotNull RubySdkType sdkType) {
    final String interpreterName = sdkType.getRubyExecutable();
    List<String> list = new ArrayList<>();


    if (SystemInfo.isMac) {
      list.addAll(OSUtil.findExecutableInMacOSProfile(interpreterName));
    }
    else if (SystemInfo.isWindows) {
      list.addAll(OSUtil.findExecutableOnWindowsRootAndProgramFiles(interpreterName));
    }

    list.addAll(OSUtil.findExecutablesByName(interpreterName));

    return list;
  }

  /**
   * The set removes duplicate finds. Each platform's default paths are added only when they name
   * an existing regular file, so a directory or a missing path is dropped.
   */
  public static Collection<String> suggestRubyHomePaths(RubySdkType type, String[] winDefaultHomePaths, String[] unixDefaultHomePaths) {
    final Set<String> paths = new HashSet<>(findInterpreters(type));
    if (SystemInfo.isWindows) {
      for (String winDefaultHomePath : winDefaultHomePaths) {
        checkedPathAdd(winDefaultHomePath, paths);
      }
    }
    if (SystemInfo.isUnix) {
      for (String unixDefaultHomePath : unixDefaultHomePaths) {
        checkedPathAdd(unixDefaultHomePath, paths);
      }
    }
    return paths;
  }

  /**
   * A path is added only if it exists and is a file, not a folder.
   */
  private static void checkedPathAdd(final String homePath, final Set<String> paths) {
    final File file = new File(homePath);
    if (file.exists() && file.isFile()) {
      paths.add(homePath);
    }
  }


  /**
   * Turns a Cygwin path back into a Windows path for a Windows, non-JRuby SDK. /cygdrive/c/foo
   * becomes c:/foo. For /usr/ paths, when the home directory is C:/cygwin/bin/ruby and the
   * executable name is ruby, the install folder is C:/cygwin/, so /usr/lib becomes C:/cygwin/lib.
   */
  public static String unCygwinizePath(final @NotNull Sdk sdk,
                                       String path) {
    if (getRubySdkAdditionalData(sdk).getSdkSystemAccessor().isWindows() &&
        path.contains("/") &&
        !JRubySdkUtil.isJRubySDK(sdk)
      ) {
      // After the prefix is cut, the first character is the drive letter; it gets a colon and the
      // rest is kept as is.
      if (path.startsWith(CYGDRIVE)) {
        path = path.substring(CYGDRIVE.length());
        return path.charAt(0) + ":" + path.substring(1);
      }

      // Requires a home directory, checked by the assert. Removing the executable name leaves the
      // bin folder, and a trailing bin/ is then cut to get the install folder.
      if (path.startsWith(USR)) {
        final RubySdkType type = (RubySdkType)sdk.getSdkType();
        final VirtualFile directory = sdk.getHomeDirectory();

        assert directory != null : "sdk home directory must not bee null (" + sdk + ")";
        // Every occurrence of the executable name in the home path is removed, not just the last
        // segment.
        String bin = directory.getPath().replace(type.getRubyExecutable(), "");
        final String BIN = "bin/";
        final String cygwin = bin.endsWith(BIN) ? bin.substring(0, bin.length() - BIN.length()) : bin;
        // Only the first /usr/ prefix is replaced; a path without it passes through unchanged.
        path = path.replaceFirst(USR, cygwin);
      }
      return path;
    }
    else {
      return path;
    }
  }

  /**
   * The reverse mapping, used only on Windows, for non-JRuby SDKs whose platform contains cygwin.
   * C:\work\app.rb becomes /cygdrive/C/work/app.rb, and all backslashes turn into forward slashes.
   * A null SDK or a non-matching path is returned as given.
   */
  public static String cygwinizePath(final Sdk sdk,
                                     String path) {
    if (sdk == null ||
        !SystemInfo.isWindows ||
        JRubySdkUtil.isJRubySDK(sdk)) {
      return path;
    }

    final String platform = RubySdkType.getPlatform(sdk);
    if (!isCygwin(platform)) {
      return path;
    }

    final Matcher m = WINDOWS_PATH.matcher(path);
    if (m.matches()) {
      final String drive = m.group(2); // 1 is X:\
      return path.replace(m.group(1), CYGDRIVE + drive + "/").replace('\\', '/');
    }
    return path;
  }

  //-----------------------------------------------------------------------------------------------------------------
  //  helper functions to extract version-dependent data from Ruby SDK
  public static Path getStubsDir(@NotNull LanguageLevel level) {
    return getStubsDir(getStubsFolderName(level));
  }

  public static Path getStubsDir(@NotNull Sdk sdk) {
    return getStubsDir(getStubsFolderName(sdk));
  }

  /**
   * Returns the 1.9.3 stubs folder when use193Stubs holds; otherwise the folder follows the
   * effective language level.
   */
  public static String getStubsFolderName(@NotNull Sdk sdk) {
    if (use193Stubs(sdk)) return RUBYSTUBS_DIR193;
    return getStubsFolderName(RubyLanguageLevelPusher.getEffectiveLanguageLevel(sdk));
  }

  /**
   * True for MRI 1.9.3, and also for JRuby running in 1.9 mode whose version is greater than 1.7.
   */
  private static boolean use193Stubs(@NotNull Sdk sdk) {
    return isMRI193(sdk) || (JRubySdkUtil.isJRubySDK(sdk)
                             && RubyLanguageLevelPusher.getEffectiveLanguageLevel(sdk) == LanguageLevel.RUBY19
                             && JRubySdkUtil.isJRubyGreaterThan17(sdk));
  }

  /**
   * Needs effective level 1.9, an MRI SDK and 1.9.3 within the version string; a null version
   * string gives false.
   */
  private static boolean isMRI193(@NotNull Sdk sdk) {
    String version = sdk.getVersionString();
    return isRuby19(sdk) &&
           isMRISdk(sdk) &&
           version != null &&
           version.contains("1.9.3");
  }

  /**
   * Maps each language level from 1.8 to 2.7 to its stubs folder; any other level falls through to
   * the exception below.
   */
  public static String getStubsFolderName(LanguageLevel level) {
    switch (level) {
      case RUBY18: return RUBYSTUBS_DIR18;
      case RUBY19: return RUBYSTUBS_DIR19;
      case RUBY20: return RUBYSTUBS_DIR20;
      case RUBY21: return RUBYSTUBS_DIR21;
      case RUBY22: return RUBYSTUBS_DIR22;
      case RUBY23: return RUBYSTUBS_DIR23;
      case RUBY24: return RUBYSTUBS_DIR24;
      case RUBY25: return RUBYSTUBS_DIR25;
      case RUBY26: return RUBYSTUBS_DIR26;
      case RUBY27: return RUBYSTUBS_DIR27;
    }
    throw new IllegalArgumentException("unexpected language level - " + level);
  }

  public static boolean isRuby18(@Nullable Sdk sdk) {
    return isRubySDK(sdk) &&
           RubyLanguageLevelPusher.getEffectiveLanguageLevel(sdk) == LanguageLevel.RUBY18;
  }

  public static boolean isRuby19(@Nullable Sdk sdk) {
    return isRubySDK(sdk) &&
           RubyLanguageLevelPusher.getEffectiveLanguageLevel(sdk) == LanguageLevel.RUBY19;
  }

  public static boolean isRuby20(@Nullable Sdk sdk) {
    return isRubySDK(sdk) &&
           RubyLanguageLevelPusher.getEffectiveLanguageLevel(sdk) == LanguageLevel.RUBY20;
  }

  public static boolean isRuby21(@Nullable Sdk sdk) {
    return isRubySDK(sdk) &&
           RubyLanguageLevelPusher.getEffectiveLanguageLevel(sdk) == LanguageLevel.RUBY21;
  }

  public static boolean isRuby22(@Nullable Sdk sdk) {
    return isRubySDK(sdk) &&
           RubyLanguageLevelPusher.getEffectiveLanguageLevel(sdk) == LanguageLevel.RUBY22;
  }

  public static boolean isRuby23(@Nullable Sdk sdk) {
    return isRubySDK(sdk) &&
           RubyLanguageLevelPusher.getEffectiveLanguageLevel(sdk) == LanguageLevel.RUBY23;
  }

  public static boolean isRuby24(@Nullable Sdk sdk) {
    return isRubySDK(sdk) && RubyLanguageLevelPusher.getEffectiveLanguageLevel(sdk) == LanguageLevel.RUBY24;
  }

  public static boolean isRuby25(@Nullable Sdk sdk) {
    return isRubySDK(sdk) && RubyLanguageLevelPusher.getEffectiveLanguageLevel(sdk) == LanguageLevel.RUBY25;
  }

  public static boolean isRuby26(@Nullable Sdk sdk) {
    return isRubySDK(sdk) && RubyLanguageLevelPusher.getEffectiveLanguageLevel(sdk) == LanguageLevel.RUBY26;
  }

  public static boolean isRuby27(@Nullable Sdk sdk) {
    return isRubySDK(sdk) && RubyLanguageLevelPusher.getEffectiveLanguageLevel(sdk) == LanguageLevel.RUBY27;
  }

  /**
   * The isNativeRuby checks below add to the matching level check that the SDK is not JRuby.
   */
  public static boolean isNativeRuby19(@Nullable Sdk sdk) {
    return isRuby19(sdk) && !JRubySdkUtil.isJRubySDK(sdk);
  }

  public static boolean isNativeRuby20(@Nullable Sdk sdk) {
    return isRuby20(sdk) && !JRubySdkUtil.isJRubySDK(sdk);
  }

  public static boolean isNativeRuby21(@Nullable Sdk sdk) {
    return isRuby21(sdk) && !JRubySdkUtil.isJRubySDK(sdk);
  }

  public static boolean isNativeRuby22(@Nullable Sdk sdk) {
    return isRuby22(sdk) && !JRubySdkUtil.isJRubySDK(sdk);
  }

  public static boolean isNativeRuby23(@Nullable Sdk sdk) {
    return isRuby23(sdk) && !JRubySdkUtil.isJRubySDK(sdk);
  }

  public static boolean isNativeRuby24(@Nullable Sdk sdk) {
    return isRuby24(sdk) && !JRubySdkUtil.isJRubySDK(sdk);
  }

  public static boolean isNativeRuby25(@Nullable Sdk sdk) {
    return isRuby25(sdk) && !JRubySdkUtil.isJRubySDK(sdk);
  }

  public static boolean isNativeRuby26(@Nullable Sdk sdk) {
    return isRuby26(sdk) && !JRubySdkUtil.isJRubySDK(sdk);
  }

  public static boolean isNativeRuby27(@Nullable Sdk sdk) {
    return isRuby27(sdk) && !JRubySdkUtil.isJRubySDK(sdk);
  }

  /**
   * Checks run in order: RVM SDKs are decided by RVM support, then JRuby, MacRuby, IronRuby and
   * Rubinius give false. Only then is the interpreter name looked at, for example Ruby.exe gives
   * ruby, which counts as MRI.
   */
  public static boolean isMRISdk(@Nullable Sdk sdk) {
    if (sdk == null) {
      return false;
    }

    if (RVMSupportUtil.isRVMInterpreter(sdk)) {
      return RVMSupportUtil.isMRIRubyRvmSdk(sdk);
    }
    else if (JRubySdkUtil.isJRubySDK(sdk)) {
      return false;
    }
    else if (isMacRuby(sdk) || isIronRuby(sdk) || isRubinius(sdk)) {
      return false;
    }

    // The home directory is the interpreter file, so its name without extension must start with
    // ruby, in any case.
    final VirtualFile interpreterExecutable = sdk.getHomeDirectory();
    if (interpreterExecutable != null) {
      final String interpreterExecutableName = interpreterExecutable.getNameWithoutExtension();
      return StringUtil.toLowerCase(interpreterExecutableName).startsWith("ruby");
    }

    // When the home path has no virtual file, the decision uses the path text. This needs Ruby
    // additional data, since getRubySdkAdditionalData throws for any other kind.
    final String sdkHomePath = sdk.getHomePath();
    if (sdkHomePath == null) {
      return false;
    }
    final String path = FileUtil.toSystemIndependentName(sdkHomePath);
    final boolean isWindows = getRubySdkAdditionalData(sdk).getSdkSystemAccessor().isWindows();
    // On Windows the path must end with /ruby.exe, /ruby.bat or /ruby.cmd; elsewhere with /ruby.
    return isWindows ? path.endsWith("/ruby.exe") || path.endsWith("/ruby.bat") || path.endsWith("/ruby.cmd") : path.endsWith("/ruby");
  }

  /**
   * @return help text appropriate to current IDE type and menu settings
   * that content will be shown in different situation,
   * when ruby sdk isn't set in IDE
   */
  public static String getRubySdkIsntSetOrValideErrorText() {
    return RBundle.message("progress.dialog.generate.common.help.no.sdk.set",
                           PlatformUtils.isRubyMine() ?
                           RBundle.message("progress.dialog.generate.common.help.no.sdk.set.rubymine",
                                           CommonBundle.settingsActionPath()) :
                           RBundle.message("progress.dialog.generate.common.help.no.sdk.set.ruby.plugin")
    );
  }


  /**
   * Only older JRuby (short version below 9.0.0.0.snapshot) and older Rubinius (short version at
   * most 2.0.0pre) let the user pick a language level; a null SDK or unparsed version gives false.
   */
  public static boolean canChangeLanguageLevel(@Nullable Sdk sdk) {
    if (sdk == null) {
      return false;
    }
    String jRubyShortVersion = JRubySdkUtil.getJRubyShortVersion(sdk.getVersionString());
    String rubiniusShortVersion = RubyVersionUtil.getRubiniusShortVersion(sdk.getVersionString());
    return (JRubySdkUtil.isJRubySDK(sdk) && jRubyShortVersion != null && (
      VersionComparatorUtil.compare(jRubyShortVersion, "9.0.0.0.snapshot") < 0)) ||
           (isRubinius(sdk) && rubiniusShortVersion != null && VersionComparatorUtil.compare(rubiniusShortVersion, "2.0.0pre") <= 0);
  }

  public static @NotNull
  LanguageLevel[] getSupportedLanguageLevels(final @Nullable Sdk sdk) {
    // When the level is fixed, the single supported level is the current effective one.
    if (!canChangeLanguageLevel(sdk)) {
      //noinspection ConstantConditions
      return new LanguageLevel[]{RubyLanguageLevelPusher.getEffectiveLanguageLevel(sdk)};
    }
    // JRuby decides its own list; the remaining case is Rubinius, which offers 1.8 and 1.9.
    if (JRubySdkUtil.isJRubySDK(sdk)) {
      return JRubySdkUtil.getSupportedLanguageLevels(sdk);
    }
    return new LanguageLevel[]{LanguageLevel.RUBY18, LanguageLevel.RUBY19};
  }

  public static boolean isMswin32(final @Nullable  String platform) {
    return platform != null && platform.contains("mswin32");
  }

  public static boolean isMingw32(final @Nullable String platform) {
    return platform != null && platform.contains("mingw32");
  }

  private static boolean isCygwin(final @Nullable String platform) {
    return platform != null && platform.contains("cygwin");
  }

  /**
   * A platform string counts as Windows when it contains mingw32, mswin32 or cygwin; null gives
   * false.
   */
  public static boolean isWindows(final @Nullable String platform) {
    return isMingw32(platform) || isMswin32(platform) || isCygwin(platform);
  }

  public static boolean isIronRuby(final @Nullable Sdk sdk) {
    return sdk != null && RubyVersionUtil.isIronRuby(sdk.getVersionString());
  }


  public static boolean isMacRuby(final @Nullable Sdk sdk) {
    return sdk != null && RubyVersionUtil.isMacRuby(sdk.getVersionString());
  }

  public static boolean isRubinius(final @Nullable Sdk sdk) {
    return sdk != null && RubyVersionUtil.isRubinius(sdk.getVersionString());
  }

  public static boolean isMaglev(final @Nullable Sdk sdk) {
    return sdk != null && RubyVersionUtil.isMaglev(sdk.getVersionString());
  }

  /**
   * Two nulls are equal and one null is not. Otherwise the SDK types must be the same instance and
   * the additional data must be equal, so names and home paths are not compared here.
   */
  public static boolean equalSdks(@Nullable Sdk sdk1, @Nullable Sdk sdk2) {
    if (sdk1 == null || sdk2 == null) {
      return sdk1 == sdk2;
    }
    return sdk1.getSdkType() == sdk2.getSdkType() &&
           Objects.equals(sdk1.getSdkAdditionalData(), sdk2.getSdkAdditionalData());
  }

  /**
   * A Ruby SDK is used as is; anything else, null included, falls back to the Ruby SDK found for
   * the module.
   */
  @Contract("null, null -> null")
  public static @Nullable Sdk getEffectiveSdk(@Nullable Sdk sdk, @Nullable Module module) {
    return RubySdkUtil.isRubySDK(sdk) ? sdk : RModuleUtil.getInstance().findRubySdkForModule(module);
  }

  /**
   * Finds stubs next to the location of the code that holds RubySdkType. The assertions log
   * through the index extension logger and do not change which path is returned.
   */
  private static @NotNull Path getStubsDir(@NotNull String rubyStubsDirName) {
    final String jarPath = PathUtil.getJarPathForClass(RubySdkType.class);
    final Path jarFile = Paths.get(jarPath);
    ProvidedIndexExtension.LOG.assertTrue(Files.exists(jarFile), String.format("Path: %s must be valid", jarPath));
    // From a jar the home is two levels up, for example .../ruby/lib/ruby.jar gives .../ruby.
    // Stubs are then read from rubystubs/<name> when that folder exists, else from <name> under
    // home.
    if (jarPath.endsWith(JAR)) {
      // ruby plugin in distributive
      final Path home = jarFile.getParent().getParent();
      ProvidedIndexExtension.LOG.assertTrue(Files.exists(home), "Home folder cannot be null");
      Path result;
      // stubs are taken from the rubystubs folder if it exists, otherwise directly from the home folder
      final Path rubyStubsDir = home.resolve(RUBYSTUBS_OLD);
      if (Files.exists(rubyStubsDir)) {
        result = rubyStubsDir.resolve(rubyStubsDirName);
      }
      else {
        result = home.resolve(rubyStubsDirName);
      }
      ProvidedIndexExtension.LOG.assertTrue(Files.exists(result), "Installation seems to be corrupted: " + result + " directory cannot be null");
      return result;
    }
    else {
      // When the class comes from a classes directory, the stubs folder is resolved directly
      // inside it.
      final Path rubyStubsDir = jarFile.resolve(rubyStubsDirName);
      ProvidedIndexExtension.LOG.assertTrue(Files.exists(rubyStubsDir), String.format("Path: %s must be valid", rubyStubsDir));
      return rubyStubsDir;
    }
  }

}
