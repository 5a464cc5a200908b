/*
 * Wraps a module that has a Rails facet and answers questions about its Rails layout: where
 * standard directories and files live, which of them contain a given file, and how to find
 * controllers, helpers, models and routes files. Instances come only from the static factories,
 * which return null unless the module has a BaseRailsFacet. Most lookups turn a URL from the facet
 * configuration's StandardRailsPaths into a VirtualFile, or delegate to RailsUtil. Engine
 * detection through getApplicationFile feeds getProjectPrefix, which shapes the relative paths
 * used by the helper and model lookups. Routes files are cached per module and returned as a
 * RoutesFiles holder.
 */
package org.jetbrains.plugins.ruby.rails.model;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.FilenameIndex;
import com.intellij.psi.search.GlobalSearchScopesCore;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.util.NullableFunction;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemManager;
import org.jetbrains.plugins.ruby.gem.GemUtil;
import org.jetbrains.plugins.ruby.rails.RailsUtil;
import org.jetbrains.plugins.ruby.rails.codeInsight.symbols.v2.ImplicitSymbolHierarchy;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.rails.facet.configuration.StandardRailsPaths;
import org.jetbrains.plugins.ruby.rails.facet.versions.BaseRailsFacet;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.utils.NamingConventions;
import org.jetbrains.plugins.ruby.utils.RubyVirtualFileScanner;
import org.jetbrains.plugins.ruby.utils.VirtualFileUtil;

/**
 * Presents a reified concept of Rails Application.
 */
public class RailsApp {
  private final Module myModule;
  /**
   * Never null here, because fromModule is the only caller of the constructor and it passes only a
   * facet it has checked.
   */
  private final BaseRailsFacet myFacet;

  private RailsApp(@NotNull Module module, BaseRailsFacet facet) {
    myModule = module;
    myFacet = facet;
  }

  @NotNull
  public Project getProject() {
    Project project = myModule.getProject();
    // The assert only documents the non-null contract and only runs when assertions are enabled.
    assert project != null;
    return project;
  }

  @Nullable
  public static RailsApp fromFile(@NotNull Project project, @NotNull VirtualFile file) {
    // The file may belong to no module; fromModule turns that null into a null RailsApp.
    Module module = ModuleUtilCore.findModuleForFile(file, project);
    return fromModule(module);
  }

  @Contract("null -> null")
  @Nullable
  public static RailsApp fromModule(@Nullable Module module) {
    if (module == null) return null;
    // A module without a Rails facet is not treated as a Rails application, so the factory returns
    // null instead of an instance.
    BaseRailsFacet facet = BaseRailsFacet.getInstance(module);
    if (facet != null) {
      return new RailsApp(module, facet);
    } else {
      return null;
    }
  }

  @Nullable
  public RailsController findController(String qualifiedName) {
    return RailsController.fromQualifiedName(myModule, qualifiedName);
  }

  @Nullable
  public RailsHelper findHelper(String helperFullQualifiedName) {
    final VirtualFile helpersRoot = getHelpersRoot();
    // The path is built before the root check, so appendProjectPrefix runs even when there are no
    // helpers; that call can reach getApplicationFile and an index lookup. For a plain app,
    // "admin/users" becomes "admin/users_helper.rb".
    final String helperFileRelativePath = appendProjectPrefix(helperFullQualifiedName) + "_helper.rb";

    if (helpersRoot == null) return null;

    // Resolved relative to the helpers root, so nested names map to subdirectories.
    final VirtualFile child = helpersRoot.findFileByRelativePath(helperFileRelativePath);

    if (child != null) {
      return RailsHelper.fromFile(myModule, child);
    } else {
      return null;
    }
  }

  /**
   * Returns true when there is no models root or the whole tree was visited, and false as soon as
   * the processor returns false.
   */
  public boolean processModels(@NotNull Processor<RailsModel> processor) {
    final VirtualFile root = getModelsRoot();
    if (root == null) return true;

    return VfsUtilCore.processFilesRecursively(root, file -> {
      // Lets a long walk over a large models tree stop when the user cancels.
      ProgressManager.checkCanceled();

      if (file.isDirectory() || !RubyVirtualFileScanner.isRubyFile(file)) {
        return true;
      } else {
        RailsModel rm = RailsModel.fromFile(getModule(), file);

        // Ruby files that don't yield a model are skipped without calling the processor, and the
        // walk continues.
        return rm == null || processor.process(rm);
      }
    });
  }

  /**
   * Returns an empty list when there is no helpers root; files that RailsHelper.fromFile rejects
   * are dropped.
   */
  public List<RailsHelper> getAllHelpers() {
    final List<RailsHelper> result = new ArrayList<>();
    final VirtualFile helpersRoot = getHelpersRoot();

    if (helpersRoot != null) {
      final List<VirtualFile> virtualFiles = new ArrayList<>();
      RubyVirtualFileScanner.addRubyFiles(helpersRoot, virtualFiles);

      for (VirtualFile virtualFile : virtualFiles) {
        final RailsHelper helper = RailsHelper.fromFile(myModule, virtualFile);

        if (helper != null) {
          result.add(helper);
        }
      }
    }

    return result;
  }

  @Nullable
  public RailsModel findModelByName(String qualifiedModelName) {
    VirtualFile modelsRoot = getModelsRoot();
    if (modelsRoot == null) return null;

    // Same naming rule as findHelper but with a plain ".rb" suffix, so "admin/user" becomes
    // "admin/user.rb" under the models root, prefixed for engines.
    final VirtualFile child = modelsRoot.findFileByRelativePath(appendProjectPrefix(qualifiedModelName) + ".rb");

    if (child != null) {
      return RailsModel.fromFile(myModule, child);
    } else {
      return null;
    }
  }

  @Nullable
  public RailsHelper getApplicationHelper() {
    // Goes through findHelper, so this resolves "application_helper.rb", with the engine prefix
    // when there is one.
    return findHelper("application");
  }

  @Nullable
  public VirtualFile getDBSchemaFile() {
    return findFile(getPaths().getDbSchemaURL());
  }

  @Nullable
  public VirtualFile getDBSeedsFile() {
    return findFile(getPaths().getDbSeedsURL());
  }

  /**
   * @return  main routes file or null if there are no routes files
   */
  @Deprecated
  @Nullable
  public VirtualFile getRoutesFile() {
    RoutesFiles<VirtualFile> routesFiles = getRoutesFiles();
    // Checking isEmpty first is required, because getMainRoutesFile throws on the empty holder.
    return routesFiles.isEmpty() ? null : routesFiles.getMainRoutesFile();
  }

  /**
   * @return files which are used for routes definitions:<p>
   *          <code>config/routes.rb</code> and optional additional definitions under dir <code>config/routes</code>
   */
  @NotNull
  public RoutesFiles<VirtualFile> getRoutesFiles() {
    // Computed once and stored on the module, then dropped on any VFS structure modification, such
    // as adding or removing a routes file. Edits inside a file don't drop it, since only the set
    // of files is computed.
    RoutesFiles<VirtualFile> cachedValue = CachedValuesManager.getManager(getProject()).getCachedValue(myModule,
        () -> CachedValueProvider.Result.create(computeRoutesFiles(), VirtualFileManager.VFS_STRUCTURE_MODIFICATIONS));
    assert cachedValue != null;
    return cachedValue;
  }

  @Nullable
  public RailsController getApplicationController() {
    return findController("application");
  }

  /**
   * Returns Rails application file. I.e. config/application.rb for Rails applications, engine.rb under lib for engine.
   */
  @Nullable
  public VirtualFile getApplicationFile() {
    // A configured application.rb that exists wins; the engine heuristic below runs only when it
    // is missing.
    String applicationRbUrl = getApplicationFileUrl();
    if (applicationRbUrl == null) return null;
    VirtualFile applicationRb = VirtualFileManager.getInstance().findFileByUrl(applicationRbUrl);
    if (applicationRb != null) return applicationRb;

    //heuristics: module with spec file and lib directory containing engine.rb is an engine
    VirtualFile appRoot = getAppRoot();
    // The gem spec is looked up in the parent of the app root, i.e. the directory holding app/.
    VirtualFile spec = appRoot != null ? GemUtil.getSpecFile(appRoot.getParent()) : null;
    VirtualFile lib = getLibsRoot();
    if (spec != null && lib != null) {
      // Any engine.rb under lib counts, at any depth; when there are several, the first one the
      // index returns is used.
      PsiFile[] files = FilenameIndex.getFilesByName(getProject(), "engine.rb",
                                                     GlobalSearchScopesCore.directoryScope(getProject(), lib, true));
      if (files.length > 0) {
        return files[0].getVirtualFile();
      }
    }
    return null;
  }

  /**
   * Returns the URL of config/application.rb under the Rails application home
   */
  @Nullable
  public String getApplicationFileUrl() {
    // Null when the facet has no application home, which makes getApplicationFile return null too.
    String appHome = RailsFacetUtil.getRailsAppHomeDirPathUrl(myModule);
    if (appHome == null) return null;
    return StandardRailsPaths.buildApplicationRbUrl(appHome);
  }

  /**
   * @return Current project name
   */
  @Nullable
  public String getProjectName() {
    // Reads the facet fresh rather than using myFacet.
    BaseRailsFacet facet = BaseRailsFacet.getInstance(myModule);
    return facet != null ? facet.getProjectName() : null;
  }

  /**
   * @return Project prefix for engines or empty string
   */
  @Nullable
  public String getProjectPrefix() {
    // For an engine the result is the underscored project name plus "/"; for a plain application
    // it is "".
    return isEngine() ? NamingConventions.toUnderscoreCase(getProjectName()) + "/" : "";
  }

  public String appendProjectPrefix(String qualifiedName) {
    String prefix = getProjectPrefix();
    // Avoids doubling the prefix when the name already has it. For an app the prefix is "", and
    // every string starts with "", so names come back unchanged.
    return qualifiedName.startsWith(prefix) ? qualifiedName : prefix + qualifiedName;
  }

  public boolean isAppFile(PsiFile file) {
    return isAppFile(file.getVirtualFile());
  }

  public boolean isAppFile(VirtualFile file) {
    // The check is strict, so the app root directory itself is not an app file; the same holds for
    // the other is...File checks.
    return isNotNullAncestor(RailsUtil.getAppRoot(myModule), file);
  }

  public boolean isVendorFile(PsiFile file) {
    return isVendorFile(file.getVirtualFile());
  }

  public boolean isVendorFile(VirtualFile file) {
    return isNotNullAncestor(RailsUtil.getVendorRoot(myModule), file);
  }

  public boolean isVendorGemFile(PsiFile file) {
    // Unlike its sibling overloads, this one gets the virtual file through RubyPsiUtil rather than
    // PsiFile.getVirtualFile.
    return isVendorGemFile(RubyPsiUtil.getVirtualFileFromElement(file));
  }

  public boolean isVendorGemFile(VirtualFile file) {
    return isNotNullAncestor(getVendorGemsRoot(), file);
  }

  public boolean isEdgeRailsFile(PsiFile file) {
    return isEdgeRailsFile(file.getVirtualFile());
  }

  public boolean isEdgeRailsFile(VirtualFile file) {
    VirtualFile edgeRailsRoot = RailsUtil.getEdgeRailsRoot(myModule);

    return isNotNullAncestor(edgeRailsRoot, file);
  }

  public boolean isTestFile(PsiFile file) {
    return isTestFile(file.getVirtualFile());
  }

  public boolean isTestFile(VirtualFile vFile) {
    // A file counts as a test if it lies under the unit-test root, the spec root or the features
    // directory; each missing root is simply skipped.
    return isNotNullAncestor(getUTestsRoot(), vFile) || isNotNullAncestor(getSpecTestsRoot(), vFile) ||
           isNotNullAncestor(getFeaturesRoot(), vFile);
  }

  public boolean isInAppFile(PsiElement element) {
    PsiFile containingFile = element.getContainingFile();
    // Elements with no containing file, such as some synthetic ones, are never in the app.
    return containingFile != null && isAppFile(containingFile);
  }

  public boolean isMigration(VirtualFile file) {
    VirtualFile appRoot = getMigrationsRoot();
    // Strict ancestry again, so the migrations directory itself is not a migration.
    return (appRoot != null && VfsUtilCore.isAncestor(appRoot, file, true));
  }

  @Nullable
  public static RailsApp fromPsiElement(@NotNull PsiElement element) {
    // A null module maps to a null RailsApp, matching fromModule's contract.
    Module module = ModuleUtilCore.findModuleForPsiElement(element);

    if (module == null) {
      return null;
    } else {
      return fromModule(module);
    }
  }

  @NotNull
  public Module getModule() {
    assert myModule != null;
    return myModule;
  }

  @NotNull
  public StandardRailsPaths getPaths() {
    // Every URL-based root getter goes through this configuration, so changing the facet paths
    // moves all of them.
    StandardRailsPaths paths = myFacet.getConfiguration().getPaths();
    assert paths != null;
    return paths;
  }

  /**
   * @return null only if 'config' dir under app root is missing
   */
  @Nullable
  public VirtualFile getConfigRoot() {
    return findFile(getPaths().getConfigRootURL());
  }

  /**
   * @return directory with log files
   */
  @Nullable
  public String getLogsPath() {
    // Only builds the "log" path under the application home; it does not check that the directory
    // exists.
    String url = VirtualFileUtil.buildUrl(getPaths().getRailsApplicationHomeURL(), "log");
    return VfsUtilCore.urlToPath(url);
  }

  @Nullable
  public VirtualFile getAppRoot() {
    return RailsUtil.getAppRoot(myModule);
  }

  @Nullable
  public VirtualFile getControllersRoot() {
    return RailsUtil.getControllersRoot(myModule);
  }

  @Nullable
  public VirtualFile getModelsRoot() {
    return findFile(getPaths().getModelsRootURL());
  }

  @Nullable
  public VirtualFile getMailersRoot() {
    return findFile(getPaths().getMailersRootURL());
  }

  @Nullable
  public VirtualFile getHelpersRoot() {
    return RailsUtil.getHelpersRoot(myModule);
  }

  @Nullable
  public VirtualFile getViewsRoot() {
    return findFile(getPaths().getViewsRootURL());
  }

  @Nullable
  public VirtualFile getAssetsRoot() {
    return RailsUtil.getAssetsRoot(myModule);
  }

  @Nullable
  public VirtualFile getVendorRoot() {
    return findFile(getPaths().getVendorRootURL());
  }

  @Nullable
  public VirtualFile getVendorGemsRoot() {
    // Null when there is no vendor root or it has no direct "gems" child.
    return findUnderRoot("gems", getVendorRoot());
  }

  @Nullable
  public VirtualFile getLayoutsRoot() {
    return findFile(getPaths().getLayoutsRootURL());
  }

  @Nullable
  public VirtualFile getLibsRoot() {
    return findFile(getPaths().getLibsRootURL());
  }

  @Nullable
  public VirtualFile getRailsApplicationRoot() {
    return findFile(getPaths().getRailsApplicationHomeURL());
  }

  @Nullable
  public VirtualFile getDBRoot() {
    return findFile(getPaths().getDbRootURL());
  }

  @Nullable
  public VirtualFile getMigrationsRoot() {
    return findFile(getPaths().getMigrationsRootURL());
  }

  @Nullable
  public VirtualFile getPluginsRoot() {
    return findFile(getPaths().getPluginsRootURL());
  }

  @Nullable
  public VirtualFile getUTestsRoot() {
    return findFile(getPaths().getTestsStdUnitRootURL());
  }

  @Nullable
  public VirtualFile getUTestsHelpersRoot() {
    // The "helpers" directory inside the "unit" child of the unit-test root.
    return findUnderRoot("helpers", findUnderUTestsRoot("unit"));
  }

  @Nullable
  public VirtualFile getFunctionalTestsRoot() {
    return findUnderUTestsRoot("functional");
  }

  @Nullable
  public VirtualFile getUnitTestsRoot() {
    return findUnderUTestsRoot("unit");
  }

  @Nullable
  public VirtualFile getSpecTestsRoot() {
    return findFile(getPaths().getTestsSpecRootURL());
  }

  @Nullable
  public VirtualFile getSpecTestsModelsRoot() {
    return findUnderSpecTestRoot("models");
  }

  @Nullable
  public VirtualFile getSpecTestsViewsRoot() {
    return findUnderSpecTestRoot("views");
  }

  @Nullable
  public VirtualFile getSpecTestsHelpersRoot() {
    return findUnderSpecTestRoot("helpers");
  }

  @Nullable
  public VirtualFile getSpecTestsControllersRoot() {
    return findUnderSpecTestRoot("controllers");
  }

  @Nullable
  public VirtualFile getIntegrationTestRoot() {
    return findUnderUTestsRoot("integration");
  }

  @Nullable
  public VirtualFile getFeaturesRoot() {
    // The features directory is a direct child of the application home, not of the test roots.
    return findUnderRoot("features", getRailsApplicationRoot());
  }

  @Nullable
  public VirtualFile getPublicRoot() {
    return findFile(getPaths().getPublicRootURL());
  }

  // Internal interface

  @Nullable
  private VirtualFile findUnderUTestsRoot(String path) {
    return findUnderRoot(path, getUTestsRoot());
  }

  @Nullable
  private VirtualFile findUnderSpecTestRoot(String path) {
    return findUnderRoot(path, getSpecTestsRoot());
  }

  /**
   * Null when no file exists at the URL, so every getter built on it returns null for a missing
   * directory.
   */
  @Nullable
  private static VirtualFile findFile(String url) {
    return VirtualFileManager.getInstance().findFileByUrl(url);
  }

  @Nullable
  private static VirtualFile findUnderRoot(String path, VirtualFile root) {
    if (root != null) {
      // findChild matches a single direct child name, not a relative path.
      return root.findChild(path);
    } else {
      return null;
    }
  }

  /**
   * @return parent dir containing separate environment configs files
   */
  @Nullable
  public VirtualFile getEnvironmentsRoot() {
    // Takes the config root from RailsUtil instead of the configured config URL that getConfigRoot
    // uses.
    final VirtualFile configRoot = RailsUtil.getConfigRoot(myModule);

    if (configRoot != null) {
      return configRoot.findChild("environments");
    }

    return null;
  }

  /**
   * @return true if ancestor isn't null and file is a descendant of it
   */
  private static boolean isNotNullAncestor(@Nullable VirtualFile ancestor, @NotNull VirtualFile file) {
    // Passing true for strict makes a file equal to the ancestor return false.
    return ancestor != null && VfsUtilCore.isAncestor(ancestor, file, true);
  }

  public static boolean isRails3App(Module module) {
    // Compares the version of the "rails" gem found for the module; a null module or no such gem
    // gives false.
    GemInfo gem = module != null ? GemManager.findGem(module, "rails") : null;
    return gem != null && RailsUtil.isRails30OrHigher(gem.getRealVersion());
  }

  public static boolean isRails5App(Module module) {
    GemInfo gem = module != null ? GemManager.findGem(module, "rails") : null;
    return gem != null && RailsUtil.isRails5OrHigher(gem.getRealVersion());
  }

  public boolean isRails3App() {
    return isRails3App(myModule);
  }

  public boolean isRails5App() {
    return isRails5App(myModule);
  }

  /**
   * @return true if module is an engine instead of application following heuristics as is:
   * it has an entry point which isn't config/application.rb
   * @see #getApplicationFile()
   */
  public boolean isEngine() {
    VirtualFile file = getApplicationFile();
    // A real config/application.rb means an application; an entry point found by the engine
    // heuristic, such as lib/foo/engine.rb, has another name and means an engine. No entry point
    // at all also means not an engine.
    return file != null && !"application.rb".equals(file.getName());
  }

  @NotNull
  public List<? extends VirtualFile> getFixtureFileRoots() {
    // Fixture URLs that do not resolve to an existing file are dropped instead of yielding nulls.
    return ContainerUtil.mapNotNull(getPaths().getFixtureFileRootUrls(), RailsApp::findFile);
  }

  @NotNull
  public String getInitializersRootUrl() {
    return getPaths().getInitializersRootUrl();
  }

  @Nullable
  public VirtualFile getInitializersRoot() {
    return VirtualFileManager.getInstance().findFileByUrl(getInitializersRootUrl());
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    RailsApp railsApp = (RailsApp)o;
    // Two instances made for the same module and facet are equal, so repeated factory calls
    // compare equal.
    return Objects.equals(myModule, railsApp.myModule) && Objects.equals(myFacet, railsApp.myFacet);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myModule, myFacet);
  }

  @NotNull
  public ImplicitSymbolHierarchy getImplicitSymbolHierarchy() {
    return myFacet.getImplicitSymbolHierarchy();
  }

  @NotNull
  private RoutesFiles<VirtualFile> computeRoutesFiles() {
    // Uses the config root from RailsUtil; without it there are no routes and the shared empty
    // holder is returned.
    VirtualFile configRoot = RailsUtil.getConfigRoot(myModule);
    if (configRoot == null) {
      return RoutesFiles.empty();
    }
    VirtualFile baseRoutesFile = configRoot.findChild("routes.rb");
    // Without config/routes.rb the extra files are ignored entirely, because a holder can't exist
    // without a main file.
    if (baseRoutesFile == null) {
      return RoutesFiles.empty();
    }
    VirtualFile additionalRoutesDir = configRoot.findChild("routes");
    // A plain file named "routes" is ignored; only a directory counts.
    if (additionalRoutesDir != null && additionalRoutesDir.isDirectory()) {
      // Only direct children with the "rb" extension are taken, with no recursion, and collected
      // into a set with no defined order.
      return RoutesFiles.create(baseRoutesFile,
          Stream.of(additionalRoutesDir.getChildren())
              .filter(f -> "rb".equals(f.getExtension()))
              .collect(Collectors.toSet()));

    } else {
      return RoutesFiles.create(baseRoutesFile, Collections.emptySet());
    }
  }

  /**
   * Pairs one main routes file with any number of additional ones; the element type can be mapped
   * with toType, for example from VirtualFile to another representation.
   */
  public static class RoutesFiles<T> {
    /**
     * One shared raw-typed instance serves every element type; isEmpty recognises it by identity.
     */
    private static final RoutesFiles EMPTY = new RoutesFiles(null, Collections.emptySet());

    @Nullable T myMainRoutesFile;
    @NotNull Collection<T> myAdditionalRoutesFiles;

    private RoutesFiles(
        @Nullable T mainRoutesFile,
        @NotNull Collection<T> additionalRoutesFiles) {
      myMainRoutesFile = mainRoutesFile;
      myAdditionalRoutesFiles = additionalRoutesFiles;
    }

    @NotNull
    public T getMainRoutesFile() {
      // Only the empty holder has a null main file, so callers must check isEmpty first.
      if (myMainRoutesFile == null) throw new IllegalStateException("Please check for emptyness before");
      return myMainRoutesFile;
    }

    @NotNull
    public Collection<T> getAdditionalRoutesFiles() {
      return myAdditionalRoutesFiles;
    }

    @NotNull
    public Stream<T> allFiles() {
      // The main file comes first, then the additional files in their collection's order.
      return StreamEx.of(myAdditionalRoutesFiles).prepend(myMainRoutesFile);
    }

    public boolean contains(@Nullable T file) {
      // Checks the main file with a null-tolerant comparison and the additional files with
      // Collection.contains.
      return Comparing.equal(file, myMainRoutesFile) || myAdditionalRoutesFiles.contains(file);
    }

    public boolean isEmpty() {
      // Identity check: a holder made by create is never empty, even with no additional files.
      return this == EMPTY;
    }

    /**
     * Note: maps the main and additional files; the result is empty if this is empty or the main file maps to null,
     * additional files mapped to null are dropped
     */
    @NotNull
    public <V> RoutesFiles<V> toType(@NotNull NullableFunction<? super T, V> mappingFunction) {
      // Mapping keeps the rule that a non-empty holder has a main file: if the main file maps to
      // null the whole result is empty, while additional files that map to null are just dropped.
      if (isEmpty()) {
        return empty();
      }
      V otherMain = mappingFunction.fun(myMainRoutesFile);
      if (otherMain == null) {
        return empty();
      }
      return create(otherMain, ContainerUtil.mapNotNull(myAdditionalRoutesFiles, mappingFunction));
    }

    @NotNull
    public static <T> RoutesFiles<T> create(
        @NotNull T mainRoutesFile,
        @NotNull Collection<T> additionalRoutesFiles) {

      // Always makes a non-empty holder; empty() is the only way to get an empty one.
      return new RoutesFiles<>(mainRoutesFile, additionalRoutesFiles);
    }

    @NotNull
    public static <T> RoutesFiles<T> empty() {
      // Unchecked reuse of the raw singleton; safe to share because it holds no elements of type
      // T.
      return EMPTY;
    }
  }
}
