/*
 * Stateless helpers for a module's Rails application. The folder getters resolve URLs from the
 * facet's StandardRailsPaths through VirtualFileManager, and the file checks compare a file's URL
 * against those same roots. The version checks read the version of the rails gem, falling back to
 * railties, and compare it with VersionComparatorUtil. The install helpers resolve a gem
 * dependency and install it through GemInstallUtil, then merge the result into a list of known
 * versions.
 */
package org.jetbrains.plugins.ruby.rails;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.util.text.VersionComparatorUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemDependency;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemInstallUtil;
import org.jetbrains.plugins.ruby.gem.gem.GemCompatibilityUtil;
import org.jetbrains.plugins.ruby.gem.util.GemSearchUtil;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.rails.facet.configuration.StandardRailsPaths;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.sdk.RubyVersionUtil;
import org.jetbrains.plugins.ruby.utils.VirtualFileUtil;

/**
 * Rails application folders, versions and environments of a module.
 */
public final class RailsUtil {
  private static final String RAILS_GEM = "rails";
  private static final String RAILTIES_GEM = "railties";
  /** Rails versions below this one aren't fully supported. */
  private static final String MIN_FULLY_SUPPORTED_VERSION = "3.0";
  /**
   * Searched in this order, so bin/ wins over script/ when both hold the script.
   */
  private static final String[] SCRIPT_FOLDERS = {"bin", "script"};
  /**
   * Returned when config/environments/ is missing or has no .rb files.
   */
  private static final String[] DEFAULT_ENVIRONMENTS = {"development", "production", "test"};
  /**
   * The match must start the line or follow whitespace, so MY_RAILS_ENV=x is ignored. The value is
   * a double-quoted, single-quoted or bare run of non-space characters.
   */
  private static final Pattern RAILS_ENV_PATTERN = Pattern.compile("(?:^|\\s)RAILS_ENV=(\"[^\"]*\"|'[^']*'|\\S+)");

  private RailsUtil() {
  }

  // Folders

  @Nullable
  private static VirtualFile findByUrl(@Nullable Module module, @NotNull java.util.function.Function<StandardRailsPaths, String> url) {
    // The result is null both when the module has no Rails paths and when the URL names no
    // existing file.
    StandardRailsPaths paths = RailsFacetUtil.getRailsAppPaths(module);
    return paths != null ? VirtualFileManager.getInstance().findFileByUrl(url.apply(paths)) : null;
  }

  @Nullable public static VirtualFile getAppRoot(@Nullable Module module) { return findByUrl(module, StandardRailsPaths::getAppRootURL); }
  @Nullable public static VirtualFile getControllersRoot(@Nullable Module module) { return findByUrl(module, StandardRailsPaths::getControllerRootURL); }
  @Nullable public static VirtualFile getHelpersRoot(@Nullable Module module) { return findByUrl(module, StandardRailsPaths::getHelpersRootURL); }
  @Nullable public static VirtualFile getViewsRoot(@Nullable Module module) { return findByUrl(module, StandardRailsPaths::getViewsRootURL); }
  @Nullable public static VirtualFile getLayoutsRoot(@Nullable Module module) { return findByUrl(module, StandardRailsPaths::getLayoutsRootURL); }
  @Nullable public static VirtualFile getAssetsRoot(@Nullable Module module) { return findByUrl(module, StandardRailsPaths::getAppAssetsRootURL); }
  @Nullable public static VirtualFile getApisRoot(@Nullable Module module) { return findByUrl(module, StandardRailsPaths::getApisRootURL); }
  @Nullable public static VirtualFile getServicesRoot(@Nullable Module module) { return findByUrl(module, StandardRailsPaths::getServicesRootURL); }
  @Nullable public static VirtualFile getConfigRoot(@Nullable Module module) { return findByUrl(module, StandardRailsPaths::getConfigRootURL); }
  @Nullable public static VirtualFile getDbRoot(@Nullable Module module) { return findByUrl(module, StandardRailsPaths::getDbRootURL); }
  @Nullable public static VirtualFile getMigrationsRoot(@Nullable Module module) { return findByUrl(module, StandardRailsPaths::getMigrationsRootURL); }
  @Nullable public static VirtualFile getLibsRoot(@Nullable Module module) { return findByUrl(module, StandardRailsPaths::getLibsRootURL); }
  @Nullable public static VirtualFile getVendorRoot(@Nullable Module module) { return findByUrl(module, StandardRailsPaths::getVendorRootURL); }
  @Nullable public static VirtualFile getPluginsRoot(@Nullable Module module) { return findByUrl(module, StandardRailsPaths::getPluginsRootURL); }
  @Nullable public static VirtualFile getEdgeRailsRoot(@Nullable Module module) { return findByUrl(module, StandardRailsPaths::getEdgeRailsRootURL); }
  @Nullable public static VirtualFile getTestsStdUnitRoot(@Nullable Module module) { return findByUrl(module, StandardRailsPaths::getTestsStdUnitRootURL); }
  @Nullable public static VirtualFile getTestMockEnvironmentRoot(@Nullable Module module) { return findByUrl(module, StandardRailsPaths::getTestMockEnvironmentRootURL); }

  /**
   * @return config/environment.rb of the module's application
   */
  @Nullable
  public static RFile getEnvironment(@Nullable Module module) {
    // A file that exists but isn't parsed as an RFile also gives null.
    VirtualFile file = findByUrl(module, StandardRailsPaths::getEnvironmentRbURL);
    if (file == null) return null;
    PsiFile psiFile = PsiManager.getInstance(module.getProject()).findFile(file);
    return psiFile instanceof RFile ? (RFile)psiFile : null;
  }

  /**
   * @return the files of config/environments/ with their own settings for each environment
   */
  @NotNull
  public static List<RFile> getAllEnvironmentConfigFiles(@Nullable Module module) {
    List<RFile> result = new ArrayList<>();
    VirtualFile environmentsRoot = getEnvironmentsRoot(module);
    if (environmentsRoot == null) return result;
    PsiManager psiManager = PsiManager.getInstance(module.getProject());
    // Only direct children ending in .rb are taken; subfolders aren't searched, and files whose
    // PSI isn't an RFile are skipped.
    for (VirtualFile child : environmentsRoot.getChildren()) {
      if (!child.isDirectory() && "rb".equals(child.getExtension())) {
        PsiFile psiFile = psiManager.findFile(child);
        if (psiFile instanceof RFile) result.add((RFile)psiFile);
      }
    }
    return result;
  }

  @Nullable
  private static VirtualFile getEnvironmentsRoot(@Nullable Module module) {
    VirtualFile configRoot = getConfigRoot(module);
    return configRoot != null ? configRoot.findChild("environments") : null;
  }

  /**
   * @return names of the environments that config/environments/ configures, or the standard three
   */
  @NotNull
  public static String[] getAllEnvironments(@Nullable Module module) {
    VirtualFile environmentsRoot = getEnvironmentsRoot(module);
    List<String> names = new ArrayList<>();
    if (environmentsRoot != null) {
      for (VirtualFile child : environmentsRoot.getChildren()) {
        if (!child.isDirectory() && "rb".equals(child.getExtension())) names.add(child.getNameWithoutExtension());
      }
    }
    // A clone is returned so that callers can't change the shared default array.
    if (names.isEmpty()) return DEFAULT_ENVIRONMENTS.clone();
    // Sorting by name makes the order independent of the file system. Example: test.rb,
    // staging.rb, development.rb gives [development, staging, test].
    names.sort(null);
    return names.toArray(new String[0]);
  }

  /**
   * @return the environment that a command line sets with RAILS_ENV=..., or null if it sets none
   */
  @Nullable
  public static String getCustomizedRailsEnvironmentFor(@Nullable String command) {
    if (command == null) return null;
    Matcher matcher = RAILS_ENV_PATTERN.matcher(command);
    if (!matcher.find()) return null;
    String value = matcher.group(1);
    // Surrounding quotes are removed. Example: "RAILS_ENV='test' rake db:migrate" captures 'test'
    // and returns test; RAILS_ENV="" leaves an empty string, which gives null.
    if (value.length() >= 2 && (value.startsWith("\"") || value.startsWith("'"))) {
      value = value.substring(1, value.length() - 1);
    }
    return value.isEmpty() ? null : value;
  }

  /**
   * @return the path of the application's script of that name, in bin/ or else in script/ (e.g. "bin/rails"), or null if it has none
   */
  @Nullable
  public static String getRailsScriptExecutablePath(@NotNull Module module, @NotNull String scriptName) {
    String home = RailsFacetUtil.getRailsAppHomeDirPath(module);
    if (home == null) return null;
    for (String folder : SCRIPT_FOLDERS) {
      // Only a regular file counts, so a folder with the script's name is passed over.
      File script = new File(home, folder + "/" + scriptName);
      if (script.isFile()) return script.getPath();
    }
    return null;
  }

  /**
   * @return the local path of relativePath under dirUrl if such a file exists, else null
   */
  @Nullable
  public static String getPathIfFileExists(@NotNull String dirUrl, @NotNull String relativePath) {
    String path = VfsUtilCore.urlToPath(VirtualFileUtil.buildUrl(dirUrl, relativePath));
    return new File(path).exists() ? path : null;
  }

  /**
   * @return true if the folder holds a Rails application: config/environment.rb and config/boot.rb or application.rb
   */
  public static boolean containsRailsApp(@NotNull String dirPath) {
    File config = new File(dirPath, "config");
    // Example: config/environment.rb together with config/boot.rb is enough; environment.rb on its
    // own isn't.
    return new File(config, "environment.rb").isFile()
           && (new File(config, "application.rb").isFile() || new File(config, "boot.rb").isFile());
  }

  // Files

  public static boolean isUnderVendor(@Nullable PsiElement element) {
    if (element == null) return false;
    PsiFile file = element.getContainingFile();
    // The original file is used so that a PSI copy still resolves to the VirtualFile on disk.
    VirtualFile vFile = file != null ? file.getOriginalFile().getVirtualFile() : null;
    if (vFile == null) return false;
    VirtualFile vendorRoot = getVendorRoot(ModuleUtilCore.findModuleForPsiElement(element));
    // The strict ancestor check leaves the vendor folder itself out and counts only what is inside
    // it.
    return vendorRoot != null && VfsUtilCore.isAncestor(vendorRoot, vFile, true);
  }

  /**
   * @return true for a file under app/views or under the application's assets folders
   */
  public static boolean isAssetsOrViewFile(@Nullable VirtualFile file, @NotNull Project project) {
    if (file == null) return false;
    StandardRailsPaths paths = RailsFacetUtil.getRailsAppPaths(ModuleUtilCore.findModuleForFile(file, project));
    if (paths == null) return false;
    String url = file.getUrl();
    // Besides app/views and the app assets root, assets folders under lib/ and vendor/ also count.
    return isUnder(url, paths.getViewsRootURL()) || isUnder(url, paths.getAppAssetsRootURL())
           || isUnder(url, VirtualFileUtil.buildUrl(paths.getLibsRootURL(), "assets"))
           || isUnder(url, VirtualFileUtil.buildUrl(paths.getVendorRootURL(), "assets"));
  }

  /**
   * @return true for a .yml file under a fixtures folder
   */
  public static boolean isYmlFixture(@Nullable VirtualFile file, @NotNull Project project) {
    if (file == null || !"yml".equals(file.getExtension())) return false;
    StandardRailsPaths paths = RailsFacetUtil.getRailsAppPaths(ModuleUtilCore.findModuleForFile(file, project));
    if (paths == null) return false;
    // A file under any of the fixture roots is enough.
    for (String root : paths.getFixtureFileRootUrls()) {
      if (isUnder(file.getUrl(), root)) return true;
    }
    return false;
  }

  /**
   * @return true for a file under the folder of the Action Cable channels' client scripts
   */
  public static boolean isUnderChannelClientDirectory(@Nullable PsiFile file) {
    VirtualFile vFile = file != null ? file.getOriginalFile().getVirtualFile() : null;
    if (vFile == null) return false;
    StandardRailsPaths paths = RailsFacetUtil.getRailsAppPaths(ModuleUtilCore.findModuleForPsiElement(file));
    return paths != null && isUnder(vFile.getUrl(), paths.getChannelClientsRootURL());
  }

  private static boolean isUnder(@NotNull String url, @NotNull String rootUrl) {
    String relative = VirtualFileUtil.getRelativePath(url, rootUrl);
    // A null or empty relative path counts as not under the root.
    return relative != null && !relative.isEmpty();
  }

  // Modules and gems

  @NotNull
  public static Module[] getAllModulesWithRailsSupport(@NotNull Project project) {
    List<Module> result = new ArrayList<>();
    for (Module module : ModuleManager.getInstance(project).getModules()) {
      if (RailsFacetUtil.hasRailsSupport(module)) result.add(module);
    }
    return result.toArray(Module.EMPTY_ARRAY);
  }

  /**
   * @return true if the module's gems, or else the SDK's, include Rails
   */
  public static boolean hasRailsSupportInSDKOrModule(@Nullable Sdk sdk, @Nullable Module module) {
    if (sdk == null) return false;
    // Either gem is enough, because an application can depend on railties without the rails gem.
    return GemSearchUtil.findGem(module, sdk, RAILS_GEM) != null || GemSearchUtil.findGem(module, sdk, RAILTIES_GEM) != null;
  }

  /**
   * @return the version of the Rails gem that the module uses, or null if it uses none
   */
  @Nullable
  public static String getRailsVersion(@Nullable Module module) {
    if (module == null) return null;
    GemInfo rails = GemSearchUtil.findGem(module, RAILS_GEM);
    // Falls back to railties for applications that don't use the rails gem itself.
    if (rails == null) rails = GemSearchUtil.findGem(module, RAILTIES_GEM);
    return rails != null ? rails.getRealVersion() : null;
  }

  /**
   * Installs the Rails gem into the SDK.
   *
   * @return the installed Rails gem with the versions of Rails that the SDK has now
   */
  @Nullable
  public static Pair<GemInfo, List<String>> installRailsSupport(@NotNull Sdk sdk,
                                                                @Nullable Module module,
                                                                @Nullable Pair<GemInfo, List<String>> versionsCache) {
    return installGemSupport(sdk, module, versionsCache, RAILS_GEM, null);
  }

  /**
   * Installs the gem (the given version, or the newest one the SDK's Ruby can run) into the SDK.
   *
   * @return the installed gem with the versions of it that the SDK has now, or versionsCache if it couldn't be installed
   */
  @Nullable
  public static Pair<GemInfo, List<String>> installGemSupport(@NotNull Sdk sdk,
                                                              @Nullable Module module,
                                                              @Nullable Pair<GemInfo, List<String>> versionsCache,
                                                              @NotNull String gemName,
                                                              @Nullable String version) {
    // An explicit version is pinned with an EQUAL bound; without one, GemCompatibilityUtil chooses
    // the dependency for the SDK.
    List<GemDependency> dependencies = version != null
                                       ? java.util.Collections.singletonList(
                                           GemDependency.any(gemName, Pair.create(GemDependency.Bound.EQUAL, version)))
                                       : GemCompatibilityUtil.createDependency(sdk, gemName);
    Map<GemDependency, String> errors = new HashMap<>();
    GemInstallUtil.installGemsDependencies(sdk, module, dependencies, true, false, errors);
    // Any install error, or a gem that still can't be found afterwards, returns the cache
    // unchanged.
    if (!errors.isEmpty()) return versionsCache;
    GemInfo gem = GemSearchUtil.findGem(module, sdk, gemName);
    if (gem == null) return versionsCache;
    List<String> versions = new ArrayList<>();
    // The cached versions and the installed one are merged without duplicates and sorted newest
    // first. Example: cache [4.2.0, 5.0.1] and install 6.0.0 give [6.0.0, 5.0.1, 4.2.0].
    if (versionsCache != null && versionsCache.getSecond() != null) versions.addAll(versionsCache.getSecond());
    if (!versions.contains(gem.getRealVersion())) versions.add(gem.getRealVersion());
    versions.sort((v1, v2) -> VersionComparatorUtil.compare(v2, v1));
    return Pair.create(gem, versions);
  }

  // Versions

  /**
   * @return true if the project generator should warn that this Rails version isn't fully supported
   */
  public static boolean shouldWarnRailsVersion(@Nullable String railsVersion) {
    // Example: "2.3.18" is lower than "3.0", so it warns; "3.0" and above don't.
    return railsVersion != null && isLower(railsVersion, MIN_FULLY_SUPPORTED_VERSION);
  }

  /**
   * @return true if the SDK's Ruby is too old for this Rails version (Rails 5 needs Ruby 2.2.2, Rails 4 needs 1.9.3,
   * Rails 6 needs 2.5, Rails 7 needs 2.7)
   */
  public static boolean shouldWarnSDKVersion(@Nullable String railsVersion, @Nullable Sdk sdk) {
    if (railsVersion == null || sdk == null || sdk.getVersionString() == null) return false;
    String rubyVersion = RubyVersionUtil.getShortVersion(sdk.getVersionString());
    if (rubyVersion == null) return false;
    // The first bound that the Rails version reaches picks the required Ruby; Rails below 4.0
    // needs none and never warns. Example: Rails 5.1.0 with Ruby 2.1.5 requires 2.2.2, and 2.1.5
    // is lower, so it warns.
    String required = !isLower(railsVersion, "7.0") ? "2.7"
                    : !isLower(railsVersion, "6.0") ? "2.5"
                    : !isLower(railsVersion, "5.0") ? "2.2.2"
                    : !isLower(railsVersion, "4.0") ? "1.9.3"
                    : null;
    return required != null && isLower(rubyVersion, required);
  }

  private static boolean isLower(@NotNull String version, @NotNull String bound) {
    return VersionComparatorUtil.compare(version, bound) < 0;
  }

  private static boolean isAtLeast(@Nullable String version, @NotNull String bound) {
    // A null version is never at least the bound, so the version checks below return false for a
    // module with no Rails gem.
    return version != null && !isLower(version, bound);
  }

  public static boolean isRails23OrHigher(@Nullable String version) { return isAtLeast(version, "2.3"); }
  public static boolean isRails30OrHigher(@Nullable String version) { return isAtLeast(version, "3.0"); }
  public static boolean isRails31OrHigher(@Nullable String version) { return isAtLeast(version, "3.1"); }
  public static boolean isRails40OrHigher(@Nullable String version) { return isAtLeast(version, "4.0"); }
  public static boolean isRails41OrHigher(@Nullable String version) { return isAtLeast(version, "4.1"); }
  public static boolean isRails42OrHigher(@Nullable String version) { return isAtLeast(version, "4.2"); }
  public static boolean isRails5OrHigher(@Nullable String version) { return isAtLeast(version, "5.0"); }
  public static boolean isRails_5_1_OrHigher(@Nullable String version) { return isAtLeast(version, "5.1"); }
  public static boolean isRails52OrHigher(@Nullable String version) { return isAtLeast(version, "5.2"); }

  public static boolean isRails23OrHigher(@Nullable Module module) { return isRails23OrHigher(getRailsVersion(module)); }
  public static boolean isRails30OrHigher(@Nullable Module module) { return isRails30OrHigher(getRailsVersion(module)); }
  public static boolean isRails31OrHigher(@Nullable Module module) { return isRails31OrHigher(getRailsVersion(module)); }
  public static boolean isRails40OrHigher(@Nullable Module module) { return isRails40OrHigher(getRailsVersion(module)); }
  public static boolean isRails41OrHigher(@Nullable Module module) { return isRails41OrHigher(getRailsVersion(module)); }
  public static boolean isRails42OrHigher(@Nullable Module module) { return isRails42OrHigher(getRailsVersion(module)); }
  public static boolean isRails5OrHigher(@Nullable Module module) { return isRails5OrHigher(getRailsVersion(module)); }
  public static boolean isRails_5_1_OrHigher(@Nullable Module module) { return isRails_5_1_OrHigher(getRailsVersion(module)); }
  public static boolean isRails52OrHigher(@Nullable Module module) { return isRails52OrHigher(getRailsVersion(module)); }

  /**
   * @return true if the module has Rails support and its application uses Rails 3 or newer
   */
  public static boolean isRails3OrNewerApplication(@Nullable Module module) {
    return RailsFacetUtil.hasRailsSupport(module) && isRails30OrHigher(module);
  }

  public static boolean isAttachedRails_2_3_OrHigher(@Nullable Module module) {
    return RailsFacetUtil.hasRailsSupport(module) && isRails23OrHigher(module);
  }

  public static boolean isAttachedRails_3_0_OrHigher(@Nullable Module module) {
    return RailsFacetUtil.hasRailsSupport(module) && isRails30OrHigher(module);
  }

  /**
   * @return true if the module has Rails support and a Rails version older than 3.0
   */
  public static boolean isAttachedRails_Lower_3_0(@Nullable Module module) {
    // An unknown version gives false here as well, so this isn't simply the opposite of
    // isAttachedRails_3_0_OrHigher.
    if (!RailsFacetUtil.hasRailsSupport(module)) return false;
    String version = getRailsVersion(module);
    return version != null && isLower(version, "3.0");
  }
}
