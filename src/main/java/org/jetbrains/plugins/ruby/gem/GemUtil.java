/*
 * Static helpers for finding and inspecting Ruby gems: locating executable scripts in bin folders,
 * turning gem paths into VFS URLs, collecting gem root URLs for an SDK, grouping gem lists by
 * name, and detecting gem or Rails plugin support in a module. For an SDK, gem root URLs come from
 * saved roots, then RVM roots, then rbenv gemsets, then the gem environment, and the first source
 * that yields anything wins. Packing drops duplicate gems by name and version into a MultiMap,
 * then sorts each name's group and the groups themselves.
 */
package org.jetbrains.plugins.ruby.gem;

import com.google.common.collect.Sets;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkAdditionalData;
import com.intellij.openapi.projectRoots.impl.MockSdk;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.PathUtil;
import com.intellij.util.SystemProperties;
import com.intellij.util.containers.MultiMap;
import com.intellij.util.text.VersionComparatorUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.util.BundlerUtil;
import org.jetbrains.plugins.ruby.gem.util.GemComparator;
import org.jetbrains.plugins.ruby.gem.util.GemNameComparator;
import org.jetbrains.plugins.ruby.gem.util.GemSearchUtil;
import org.jetbrains.plugins.ruby.rails.RailsUtil;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.rails.facet.configuration.StandardRailsPaths;
import org.jetbrains.plugins.ruby.ruby.lang.RubyFileType;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkAdditionalData;
import org.jetbrains.plugins.ruby.ruby.sdk.implementation.RubyImplementationHandler;
import org.jetbrains.plugins.ruby.tasks.rake.RakeUtilBase;
import org.jetbrains.plugins.ruby.utils.VirtualFileUtil;
import org.jetbrains.plugins.ruby.version.management.rbenv.gemsets.RbenvGemsetManager;
import org.jetbrains.plugins.ruby.version.management.rvm.RVMSupportUtil;

public class GemUtil {
  /**
   * Every member is static, so the class is never instantiated.
   */
  private GemUtil() {
    super();
  }

  /**
   * Matches any run of letters, digits, hyphens, underscores and dots, including the empty string.
   */
  public static final Pattern NAME_PATTERN = Pattern.compile("[A-Za-z0-9\\-_.]*");
  public static final String GEMSPEC = ".gemspec";
  public static final String GEM = "gem";
  private static final Logger LOG = Logger.getInstance(GemUtil.class);

  @NonNls
  private static final Pattern GEM_DIR_PATTERN = Pattern.compile("(.+)-([\\d.]+)");
  /**
   * Compared against the lower-cased name without extension, so README.md, Readme.txt and readme
   * all match.
   */
  @NonNls
  private static final String README = "readme";

  @Nullable
  public static String findScriptInBinDir(@NotNull String rubyScriptName, @Nullable VirtualFile gemRootBinDir) {
    // A null bin dir gives null without touching the disk.
    return gemRootBinDir == null ? null : findExecutableRubyScriptPath(rubyScriptName, gemRootBinDir.getPath());
  }

  @Nullable
  static String findExecutableRubyScriptPath(@NotNull String rubyScriptName, @NotNull String sdkBinFolder) {
    // Three candidates are tried in order: the bare name, name + ".cmd", then name + the Ruby
    // default extension, and the first regular file wins; the last one extends path, not cmdPath,
    // so "rake.cmd.<ext>" is never tried.
    String path = sdkBinFolder + '/' + rubyScriptName;
    if (new File(path).isFile()) {
      // The path is built with '/' and converted to platform separators only for the returned
      // value.
      return FileUtil.toSystemDependentName(path);
    }

    String cmdPath = path + ".cmd";
    if (new File(cmdPath).isFile()) {
      return FileUtil.toSystemDependentName(cmdPath);
    }

    path = path + '.' + RubyFileType.RUBY.getDefaultExtension();
    if (new File(path).isFile()) {
      return FileUtil.toSystemDependentName(path);
    }
    return null;
  }

  public static boolean isGemExecutableRubyScriptExists(@Nullable Module module, @Nullable Sdk sdk, @NotNull String gemName,
                                                        @NotNull String rubyScriptName) {
    // A null or empty script path both count as absent.
    return StringUtil.isNotEmpty(RubyGemExecutionContext.getScriptPath(sdk, module, gemName, rubyScriptName));
  }

  @NotNull
  public static String getGemUrlFromPath(@Nullable String path, @Nullable VirtualFile relativeRoot) {
    // Trailing slashes go first, then a leading '~' becomes the user home, e.g. "~/gems/foo/"
    // turns into "<home>/gems/foo".
    path = TextUtil.trimTrailingSlashes(path);
    path = StringUtil.startsWithChar(path, '~') ? SystemProperties.getUserHome() + path.substring(1) : path;
    // An existing file under the relative root wins; otherwise the canonical path becomes a file
    // URL, or the raw path is returned when it cannot be canonicalized.
    VirtualFile dir = relativeRoot != null ? relativeRoot.findFileByRelativePath(path) : null;
    if (dir != null) {
      return dir.getUrl();
    }

    String canonicalPath = PathUtil.getCanonicalPath(path);
    return canonicalPath != null ? VfsUtilCore.pathToUrl(canonicalPath) : path;
  }

  @NotNull
  public static List<VirtualFile> getAllGemsLibUrls(@NotNull VirtualFile gemRoot) {
    // Maps gem name to its highest version seen so far and that version's lib dir; directories
    // without a name-version suffix go straight into the result.
    Map<String, Pair<String, VirtualFile>> gems = new HashMap<>();
    List<VirtualFile> gemsUrls = new ArrayList<>();
    for (VirtualFile file : gemRoot.getChildren()) {
      VirtualFile child = file.findChild("lib");
      if (child != null) {
        Matcher m = GEM_DIR_PATTERN.matcher(file.getName());
        if (m.find()) {
          String gemName = m.group(1);
          String gemVersion = m.group(2);
          Pair<String, VirtualFile> oldGem = gems.get(gemName);
          // For "rake-12.3.3" then "rake-13.0.6", 12.3.3 < 13.0.6 so the newer lib replaces it; an
          // equal version keeps the first seen.
          if (oldGem == null || VersionComparatorUtil.compare(oldGem.first, gemVersion) < 0) {
            gems.put(gemName, Pair.create(gemVersion, child));
          }
        }
        else {
          gemsUrls.add(child);
        }
      }
      else {
        LOG.debug("No 'lib' dir found for gem " + file.getPath());
      }
    }
    // Unversioned lib dirs come first in child order, then one lib dir per gem name in HashMap
    // order.
    for (Pair<String, VirtualFile> gemInfo : gems.values()) {
      gemsUrls.add(gemInfo.second);
    }
    return gemsUrls;
  }

  public static boolean isGemsRootUrl(@NotNull String url) {
    return url.endsWith("/gems");
  }

  public static List<List<GemInfo>> packGemsFromMultiValuesMap(MultiMap<String, GemInfo> map) {
    List<List<GemInfo>> result = new ArrayList<>();
    for (Map.Entry<String, Collection<GemInfo>> entry : map.entrySet()) {
      // Each group is copied before sorting, so the map's collections are left untouched.
      var list = new ArrayList<GemInfo>(entry.getValue());
      // Within a name, gems are sorted in reverse GemComparator order; the outer list is then
      // ordered by name.
      Collections.sort(list, Collections.reverseOrder(new GemComparator()));
      result.add(list);
    }

    Collections.sort(result, new GemNameComparator());
    return result;
  }

  @NotNull
  public static Set<String> determineGemUrlsForSDK(@Nullable final Sdk sdk) {
    // A null SDK or non-Ruby additional data yields an empty, still mutable set.
    if (sdk == null) {
      return Sets.newLinkedHashSet();
    }

    final SdkAdditionalData additionalData = sdk.getSdkAdditionalData();
    if (!(additionalData instanceof RubySdkAdditionalData)) {
      return Sets.newLinkedHashSet();
    }

    // The linked set keeps insertion order: the default gem box URL first (skipped for MockSdk),
    // then the computed URLs, with duplicates collapsed.
    final var result = Sets.<String>newLinkedHashSet();
    if (!(sdk instanceof MockSdk)) {
      result.add(VirtualFileUtil.constructLocalUrl(RubyImplementationHandler.notNullFrom(sdk).getDefaultGemBoxPath()));
    }

    result.addAll(computeGemUrlsForSDK(sdk));

    return result;
  }

  @NotNull
  private static Set<String> computeGemUrlsForSDK(@NotNull Sdk sdk) {
    final Set<String> result = Sets.newLinkedHashSet();

    final var additionalData = RubySdkAdditionalData.notNullFrom(sdk);

    // Sources are tried in priority order and the first non-empty one is returned alone.
    result.addAll(getSavedGemRootUrls(additionalData));
    if (!result.isEmpty()) {
      return result;
    }

    result.addAll(determineRvmSdkGemUrls(sdk));
    if (!result.isEmpty()) {
      return result;
    }

    result.addAll(RbenvGemsetManager.getGemsetGemsURLs(sdk));
    if (!result.isEmpty()) {
      return result;
    }

    // Only this last step is guarded: any exception is logged at info level, and URLs added before
    // the failure are still returned.
    try {
      for (String rootPath : RubyGemsEnvironment.getGemPaths(sdk)) {
        // Each gem path points at its "gems" subfolder, e.g. "/x/lib/ruby/gems/3.0" becomes the
        // URL of "/x/lib/ruby/gems/3.0/gems".
        result.add(VirtualFileUtil.constructLocalUrl(rootPath + "/gems"));
      }

      BundlerUtil.addBundlerPaths(sdk, result);
    }

    catch (Exception e) {
      LOG.info("Problem with gem urls", e);
    }

    return result;
  }

  @NotNull
  private static Collection<String> getSavedGemRootUrls(@NotNull RubySdkAdditionalData data) {
    final List<String> urls = data.getGemsRootUrls();
    // A null saved list counts as empty, so the caller falls through to the next source.
    return urls == null ? Collections.<String>emptySet() : urls;
  }

  @NotNull
  private static Set<String> determineRvmSdkGemUrls(@NotNull Sdk sdk) {
    // Non-RVM interpreters contribute nothing, letting rbenv and the gem environment be tried
    // next.
    if (!RVMSupportUtil.isRVMInterpreter(sdk)) {
      return Collections.emptySet();
    }

    Set<String> paths = RVMSupportUtil.determineGemRootsPaths(sdk);
    String bundlerGemUrl = BundlerUtil.addRVMBundleUrl(sdk);
    Set<String> urls = Sets.newLinkedHashSet();
    // The RVM bundler URL, when present, precedes the gem root URLs.
    if (bundlerGemUrl != null) {
      urls.add(bundlerGemUrl);
    }
    for (String path : paths) {
      urls.add(VirtualFileUtil.constructLocalUrl(path));
    }
    return urls;
  }

  public static List<List<GemInfo>> getPackedGems(@NotNull Sdk sdk) {
    final GemManager manager = GemManager.getInstance();
    Collection<GemInfo> gems = manager.getAllGems(sdk);
    return getPackedGems(gems);
  }

  public static List<List<GemInfo>> getPackedGems(Collection<GemInfo> gems) {
    if (gems == null || gems.isEmpty()) {
      return Collections.emptyList();
    }
    // Iterates over an array snapshot rather than the collection itself; null or empty input gives
    // an immutable empty list, which callers must not add to.
    final Object[] gemsCopy = gems.toArray();
    final var map = new MultiMap<String, GemInfo>();

    for (Object gemObj : gemsCopy) {
      final GemInfo gem = (GemInfo)gemObj;
      final var list = map.get(gem.getName());
      // A gem is stored under its name only when no same-version entry already exists there.
      if (list.isEmpty() || !hasSameVersionGem(gem, list)) {
        map.putValue(gem.getName(), gem);
      }
    }

    return packGemsFromMultiValuesMap(map);
  }

  private static boolean hasSameVersionGem(GemInfo gem, Collection<? extends GemInfo> list) {
    // Remote gems match by equals against the whole list; local gems match by name and version.
    if (gem.isRemote()) {
      return list.contains(gem);
    }

    for (GemInfo oldGem : list) {
      if (GemSearchUtil.hasSameNameAndVersion(gem.getName(), gem.getVersion(), oldGem)) {
        // Two git gems of the same version stay distinct when their refs differ; strEqual treats
        // two null refs as equal.
        if (gem.isGit() && oldGem.isGit()) {
          return Comparing.strEqual(gem.getRef(), oldGem.getRef());
        }
        return true;
      }
    }
    return false;
  }

  @Nullable
  public static String getGemReadme(@NotNull VirtualFile gemFile) {
    VirtualFile readme = null;
    // The first matching child in getChildren order is used; a read failure is logged and yields
    // null, the same as having no readme.
    for (VirtualFile vf : gemFile.getChildren()) {
      if (README.equals(StringUtil.toLowerCase(vf.getNameWithoutExtension()))) {
        readme = vf;
        break;
      }
    }
    if (readme != null) {
      try {
        return VfsUtilCore.loadText(readme);
      }
      catch (IOException e) {
        LOG.warn("Failed to read description", e);
      }
    }
    return null;
  }

  @Nullable
  static VirtualFile getSpecFolder(VirtualFile parent) {
    // For a gems folder ".../3.0/gems" this looks for ".../3.0/specifications".
    VirtualFile grandParent = parent != null ? parent.getParent() : null;
    return grandParent != null ? grandParent.findChild("specifications") : null;
  }


  public static boolean isGemOrRailsPluginSupportProbablyEnabled(@NotNull Module module,
                                                                 @NotNull Sdk sdk,
                                                                 @NotNull String[] gemNames,
                                                                 @NotNull String[] pluginsNames) {
    // Each gem name is looked up through the module, then through the module and SDK; any hit
    // returns true before Rails plugins are checked.
    for (String gemName : gemNames) {
      if (GemSearchUtil.findGem(module, gemName) != null || GemSearchUtil.findGem(module, sdk, gemName) != null) {
        return true;
      }
    }
    return isPluginSupportEnabled(module, pluginsNames);
  }

  public static boolean isGemOrRailsPluginSupportEnabled(@NotNull Module module,
                                                         @NotNull String[] gemNames,
                                                         @NotNull String[] pluginsNames) {
    // Unlike the "probably" variant, only the module-level lookup is used.
    for (String gemName : gemNames) {
      GemInfo gem = GemSearchUtil.findGem(module, gemName);
      if (gem != null) {
        return true;
      }
    }
    return isPluginSupportEnabled(module, pluginsNames);
  }

  private static boolean isPluginSupportEnabled(@NotNull Module module, @NotNull String[] pluginsNames) {
    // An empty plugin list returns false before any facet is consulted.
    if (pluginsNames.length == 0) {
      return false;
    }
    if (!RailsFacetUtil.hasRailsSupport(module)) {
      return false;
    }
    StandardRailsPaths paths = RailsFacetUtil.getRailsAppPaths(module);
    // Relies on Rails support implying that app paths are configured.
    assert paths != null;
    final VirtualFile pluginsRoot = RailsUtil.getPluginsRoot(module);
    // The plugins root must exist and be valid; any named direct child directory means support is
    // enabled.
    if (pluginsRoot != null && pluginsRoot.isValid()) {
      for (String name : pluginsNames) {
        if (pluginsRoot.findChild(name) != null) {
          return true;
        }
      }
    }
    return false;
  }

  @Nullable
  public static VirtualFile getGemOrRailsPluginLibDir(@NotNull Module module,
                                                      @NotNull String gemName,
                                                      @NotNull String[] pluginsNames) {
    // A found gem takes precedence over Rails plugins.
    GemInfo gem = GemSearchUtil.findGem(module, gemName);
    if (gem != null) {
      return gem.getLibFolder();
    }

    if (RailsFacetUtil.hasRailsSupport(module)) {
      StandardRailsPaths paths = RailsFacetUtil.getRailsAppPaths(module);
      assert paths != null;
      final VirtualFile pluginsRoot = RailsUtil.getPluginsRoot(module);
      if (pluginsRoot != null && pluginsRoot.isValid()) {
        for (String name : pluginsNames) {
          final VirtualFile pluginRootDir = pluginsRoot.findChild(name);
          // The first plugin found in pluginsNames order decides: if it has no lib, null is
          // returned without trying later names.
          if (pluginRootDir != null) {
            return pluginRootDir.findChild("lib");
          }
        }
      }
    }
    return null;
  }

  @Nullable
  public static VirtualFile getSpecFile(@Nullable VirtualFile gemDir) {
    final VirtualFile gemPath = gemDir != null ? gemDir.getParent() : null;
    final VirtualFile specFolder = gemPath != null ? getSpecFolder(gemPath) : null;
    final VirtualFile spec = specFolder != null ? specFolder.findChild(gemDir.getName() + GemUtil.GEMSPEC) : null;
    return spec != null ? spec : BundlerUtil.getGitGemSpec(gemDir);
  }

  public static Set<GemDependency> getMissingDependencies(Sdk sdk, Module module, Set<? extends GemDependency> requirements) {
    // A fresh set holds the SDK gems plus the module's gems, so the manager's collection is not
    // changed.
    final Set<GemInfo> gems = new HashSet<>(GemManager.getInstance().getAllGems(sdk, module));
    GemManager.addModuleGems(module, gems);

    final Set<GemDependency> toInstall = new HashSet<>();
    // Each requirement with no matching gem is returned; empty requirements give an empty set.
    for (GemDependency requirement : requirements) {
      if (GemSearchUtil.findGem(gems, requirement) == null) {
        toInstall.add(requirement);
      }
    }
    return toInstall;
  }

  public static boolean isGemModule(Module module) {
    // Only direct children of each content root are scanned: a .gemspec file, or a Rake-convention
    // file whose text contains "Gem::Specification", is enough.
    for (VirtualFile root : ModuleRootManager.getInstance(module).getContentRoots()) {
      for (VirtualFile file : root.getChildren()) {
        String extension = file.getExtension();
        if (extension != null && GemUtil.GEMSPEC.equals("." + extension)) {
          return true;
        }
        if (RakeUtilBase.isRakeFileByNamingConventions(file)) {
          try {
            String text = VfsUtilCore.loadText(file);
            if (text.contains("Gem::Specification")) {
              return true;
            }
          }
          catch (IOException ignored) {
            // ignore
          }
        }
      }
    }
    return false;
  }

  public static boolean isGemspecFile(@Nullable VirtualFile file) {
    if (file == null) {
      return false;
    }
    String extension = file.getExtension();
    // "foo.gemspec" is true; a file named just "gemspec" has no extension and is false.
    return extension != null && GemUtil.GEMSPEC.equals("." + extension);
  }
  
  @Nullable
  @Deprecated
  public static String getGemExecutableRubyScriptPath(@Nullable Module module,
                                                      @Nullable Sdk sdk,
                                                      @NotNull String gemName,
                                                      @NotNull String rubyScriptName) {
    // With an SDK, the context is built from it plus the optional module; otherwise from the
    // module alone; with neither, null.
    RubyGemExecutionContext context;
    if (sdk != null) {
      context = new RubyGemExecutionContext(sdk, gemName).withModule(module);
    }
    else {
      if (module == null) {
        return null;
      }
      context = new RubyGemExecutionContext(module, gemName);
    }
    return context.withGemScriptName(rubyScriptName).getScriptPath();
  }

  @Nullable
  @Contract("null -> null")
  public static VirtualFile findGemLibDirectory(@Nullable VirtualFile gemRoot) {
    if (gemRoot == null) {
      return null;
    }

    // "lib" is preferred over "ext", and each must be a directory, so a plain file named "lib"
    // falls through to "ext".
    VirtualFile libDirectory = gemRoot.findChild("lib");
    if (libDirectory != null && libDirectory.isDirectory()) {
      return libDirectory;
    }

    libDirectory = gemRoot.findChild("ext");
    if (libDirectory != null && libDirectory.isDirectory()) {
      return libDirectory;
    }

    return null;
  }
}
