/*
 * Finds a module's Gemfile or gems.rb and its lock file, locates the bundler gem and its bundle
 * script, and rewrites Ruby command lines and environments so processes run under bundler. A
 * Gemfile is looked up in three steps: the inspection-tool settings when they are active, then the
 * bundle config's custom Gemfile, then the module root. Command lines are patched through the
 * CmdlinePreprocessor built by getBundlerPreprocessor. It either prefixes an explicit bundle exec,
 * or fills BUNDLE_GEMFILE, BUNDLE_BIN_PATH, PATH, RUBYLIB and RUBYOPT into an environment that is
 * already populated. PSI and VFS lookups run inside ReadAction, and the project-wide Gemfile scan
 * runs as a non-blocking read action that is coalesced per project.
 */
package org.jetbrains.plugins.ruby.gem.util;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Platform;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.ParametersList;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.Experiments;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.application.impl.NonBlockingReadActionImpl;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.FilenameIndex;
import com.intellij.psi.search.ProjectScope;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtilRt;
import com.intellij.util.ObjectUtils;
import com.intellij.util.PathMappingSettings;
import com.intellij.util.SystemProperties;
import com.intellij.util.concurrency.AppExecutorUtil;
import com.intellij.util.text.VersionComparatorUtil;

import gnu.trove.THashMap;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.cli.RMInspectionToolLaunchSettings;
import org.jetbrains.plugins.ruby.gem.GemCallTypeProvider;
import org.jetbrains.plugins.ruby.gem.GemDependency;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemInstallUtil;
import org.jetbrains.plugins.ruby.gem.RubyGemExecutionContext;
import org.jetbrains.plugins.ruby.gem.bundler.BundleConfig;
import org.jetbrains.plugins.ruby.gem.bundler.BundleConfigService;
import org.jetbrains.plugins.ruby.gem.bundler.BundleConfigServiceImpl;
import org.jetbrains.plugins.ruby.gem.bundler.BundleExecSettings;
import org.jetbrains.plugins.ruby.gem.detector.GemDetector;
import org.jetbrains.plugins.ruby.gem.gem.GemCompatibilityUtil;
import org.jetbrains.plugins.ruby.gem.module.GemRequirementsChangeWatcher;
import org.jetbrains.plugins.ruby.gem.ui.GemUiUtil;
import org.jetbrains.plugins.ruby.rails.actions.generators.GeneratorsUtil;
import org.jetbrains.plugins.ruby.remote.RubyRemoteInterpreterManager;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.RubyUtil;
import org.jetbrains.plugins.ruby.ruby.debugger.RubyDebugMode;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RubyLanguageLevelPusher;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RDoBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.run.CmdlinePreprocessor;
import org.jetbrains.plugins.ruby.ruby.run.RubyCommandLine;
import org.jetbrains.plugins.ruby.ruby.run.RubyLocalRunner;
import org.jetbrains.plugins.ruby.ruby.run.RubyRunner;
import org.jetbrains.plugins.ruby.ruby.run.RunnerUtil;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.run.configuration.DebugGemHelper;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyAbstractCommandLineState;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;
import org.jetbrains.plugins.ruby.ruby.sdk.LocalRubySdkSystemAccessor;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkAdditionalData;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkSystemAccessor;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.jruby.JRubySdkUtil;
import org.jetbrains.plugins.ruby.utils.OSUtil;
import org.jetbrains.plugins.ruby.utils.VirtualFileUtil;
import org.jetbrains.plugins.ruby.version.management.RubyVersionManagerHandler;
import org.jetbrains.plugins.ruby.version.management.ShimsBasedVersionManagerHandler;
import org.jetbrains.plugins.ruby.version.management.rbenv.gemsets.RbenvGemsetManager;
import org.jetbrains.plugins.ruby.version.management.rvm.RVMSupportUtil;

/**
 * Holds only static helpers; the private constructor below prevents instances.
 */
public class BundlerUtil {

    public static final String GEMS = "gems";
    public static final String BUNDLER = "bundler";
    public static final String BUNDLE = "bundle";
    private static final String BUNDLE_BAT = BUNDLE + ".bat";
    private static final String BUNDLE_CMD = BUNDLE + ".cmd";

    private static final String GEMFILE = "Gemfile";
    public static final String BUNDLE_FOLDER = ".bundle";

    public static final String BUNDLER_FOLDER = ".bundler";
    private static final String GEMS_RB = "gems.rb";
    private static final String GEMS_LOCKED = "gems.locked";
    /**
     * The order matters for getGemfile(Project, VirtualFile), which returns the first match that
     * is not excluded, so Gemfile wins over gems.rb when both exist.
     */
    private static final String[] GEMFILE_NAMES = new String[] {GEMFILE, GEMS_RB};
    /**
     * patchCommandLine adds this flag to RUBYOPT, and patchBundleExecCommandLine removes it again
     * before handing the run to bundle exec.
     */
    public static final String RBUNDLER_SETUP = "-rbundler/setup";
    public static final String BUNDLER_HTTP_PROXY_ENV_VAR = "HTTP_PROXY";

    private static final Logger LOG = Logger.getInstance(BundlerUtil.class);

    /**
     * Appended to the Gemfile's own name to get the lock name, e.g. Gemfile becomes Gemfile.lock;
     * gems.rb is the one exception.
     */
    private static final String LOCK_EXT = ".lock";

    @Deprecated
    private static final String GEMFILE_LOCK = "Gemfile.lock";

    /**
     * addBundlerPaths uses this to derive a sibling of each ".../gems" root, and addRVMBundleUrl
     * and isFakeRVMBundlerGemRootUrl use it to build and recognise such URLs.
     */
    private static final String RVM_BUNDLER_GEM_ROOT_SUFFIX = "/bundler/gems";
    private static final String SEPARATOR = "/";
    private static final String GROUPING = "group";
    @NonNls
    private static final String TUNIT_LOADPATH_PATH_SCRIPT = "test/unit/ui/teamcity/loadpath_patch.rb";

    private BundlerUtil() {
    }

    /**
     * Adds the bin folder of the configured bundle gems directory first, then the bin folder of
     * each content root. Only bin folders that exist as children are added, and a null or disposed
     * module adds nothing.
     */
    public static void addBundlerBinPaths(Module module, List<String> binaryScriptsLookupFolders) {
        if (module == null || module.isDisposed()) return;
        addBinIfExists(getBundlerGemsDirFromConfig(module), binaryScriptsLookupFolders);
        for (VirtualFile root : RModuleUtil.getContentRoots(module)) {
            addBinIfExists(root, binaryScriptsLookupFolders);
        }
    }

    /**
     * Opens the Gemfile in the editor
     *
     * @param rootPath - the folder containing the Gemfile
     */
    public static void openGemFileInEditor(@NotNull final Project project, @NotNull final String rootPath) {
        // Gemfile is preferred when it exists on disk; otherwise gems.rb is opened, even when no
        // gems.rb exists either.
        final String gemfileName = new File(rootPath, GEMFILE).exists() ? GEMFILE : GEMS_RB;
        GeneratorsUtil.openFileInEditor(project, gemfileName, rootPath);
    }


    /**
     * A null parent or a parent without a "bin" child leaves the collector unchanged.
     */
    private static void addBinIfExists(@Nullable VirtualFile parentDir, @NotNull List<String> collector) {
        if (parentDir == null) return;
        VirtualFile bin = parentDir.findChild("bin");
        if (bin != null) {
            collector.add(bin.getPath());
        }
    }

    /**
     * With no SDK given, the module's Ruby SDK is used, and false is returned if none is found.
     * installGemsDependencies records failures in the errors map; any entry there is shown to the
     * user and the result is false.
     */
    public static boolean installBundler(@Nullable Module module, @Nullable Sdk sdk) {
        if (sdk == null) {
            sdk = RModuleUtil.getInstance().findRubySdkForModule(module);
            if (sdk == null) return false;
        }
        final Map<GemDependency, String> errors = new THashMap<>();
        GemInstallUtil.installGemsDependencies(
                sdk, module, GemCompatibilityUtil.createDependency(sdk, BUNDLER), true, false, errors);
        if (!errors.isEmpty()) {
            GemUiUtil.showInstallErrors(module, errors);
            return false;
        }
        return true;
    }

    public static boolean hasGemfile(@Nullable Module module) {
        return getGemfile(module) != null;
    }

    @Nullable
    public static RFile getGemfilePsiFile(@Nullable final Module module) {
        // The disposed check runs inside the same read action as the lookup. Only a PSI file that
        // is an RFile is returned; any other file type gives null.
        return ReadAction.compute(() -> {
            if (module == null || module.isDisposed()) return null;
            final VirtualFile gemfile = getGemfile(module);
            if (gemfile == null) return null;

            final PsiFile psiFile = PsiManager.getInstance(module.getProject()).findFile(gemfile);
            return psiFile instanceof RFile ? (RFile)psiFile : null;
        });
    }

    @Nullable
    public static VirtualFile getGemfile(@Nullable Module module) {
        // The inspection-tool Gemfile path overrides everything. Next comes the custom Gemfile
        // from the bundle config, and only then a search of the module root for the names in
        // GEMFILE_NAMES.
        return ReadAction.compute(() -> {
            if (RMInspectionToolLaunchSettings.getInstance().isActivated()) {
                return getGemfileForInspectionTool();
            }

            final BundleConfig bundleConfig = BundleConfigServiceImpl.getInstance().getConfig(module);
            if (bundleConfig != null) {
                VirtualFile customGemFile = bundleConfig.getBundleGemfileVirtualFile();
                if (customGemFile != null) return customGemFile;
            }
            return RModuleUtil.findFileInModuleRoot(module, false, true, GEMFILE_NAMES);
        });
    }

    @Nullable
    public static VirtualFile getGemfile(@NotNull Project project, @NotNull VirtualFile root) {
        // An invalid root or a root that is not a directory gives null. Excluded files are
        // skipped, so an excluded Gemfile lets a non-excluded gems.rb be returned.
        if (!root.isValid() || !root.isDirectory()) {
            return null;
        }

        for (String gemfileName : GEMFILE_NAMES) {
            VirtualFile gemFile = root.findChild(gemfileName);
            if (gemFile != null && !ProjectFileIndex.getInstance(project).isExcluded(gemFile)) {
                return gemFile;
            }
        }
        return null;
    }

    @Nullable
    public static VirtualFile getGemfileLock(@Nullable final Module module) {
        // Looks up the lock without a VFS refresh and inside a read action.
        return ReadAction.compute(() -> getGemfileLock(module, false));
    }

    @Nullable
    public static VirtualFile getGemfileLockWithRefresh(@Nullable final Module module) {
        // Passes refresh=true and does not open a read action of its own, unlike
        // getGemfileLock(Module).
        return getGemfileLock(module, true);
    }

    @Nullable
    private static VirtualFile getGemfileLock(@Nullable Module module, boolean refreshVFS) {
        if (RMInspectionToolLaunchSettings.getInstance().isActivated()) {
            return getGemfileLockForInspectionTool();
        }

        VirtualFile gemfile = getGemfile(module);
        if (gemfile == null) {
            return null;
        }

        return RModuleUtil.findFileInModuleRoot(module, refreshVFS, true, getLockFileName(gemfile));
    }

    @NotNull
    private static String getLockFileName(@NotNull VirtualFile gemfile) {
        // Compared case-insensitively: gems.rb or GEMS.RB maps to gems.locked; any other name gets
        // ".lock" appended, e.g. Gemfile becomes Gemfile.lock.
        return GEMS_RB.equalsIgnoreCase(gemfile.getName()) ? GEMS_LOCKED : gemfile.getName() + LOCK_EXT;
    }

    @Nullable
    private static VirtualFile getGemfileLockForInspectionTool() {
        VirtualFile gemfile = getGemfileForInspectionTool();
        if (gemfile == null || !gemfile.isValid()) {
            return null;
        }

        VirtualFile gemfileRoot = gemfile.getParent();
        if (gemfileRoot == null || !gemfileRoot.isValid()) {
            return null;
        }
        return gemfileRoot.findChild(getLockFileName(gemfile));
    }

    public static boolean isGemfile(@Nullable PsiFileSystemItem psiFileSystemItem) {
        // A null item gives false; otherwise the project-aware check below decides, so excluded
        // files are rejected.
        return psiFileSystemItem != null && isGemfile(psiFileSystemItem.getProject(), psiFileSystemItem.getVirtualFile());
    }

    @Deprecated
    @Contract("null -> false")
    public static boolean isGemfile(@Nullable VirtualFile virtualFile) {
        // Directories never count. A file counts if its name matches case-insensitively or if the
        // bundle config service reports it as a Gemfile.
        return virtualFile != null
                && !virtualFile.isDirectory()
                && (isGemfileName(virtualFile.getName()) || BundleConfigService.getInstance().isGemFile(virtualFile));
    }

    @Contract("_, null -> false")
    public static boolean isGemfile(@NotNull Project project, @Nullable VirtualFile virtualFile) {
        // Adds the exclusion check on top of the name and config test above.
        return isGemfile(virtualFile) && !ProjectFileIndex.getInstance(project).isExcluded(virtualFile);
    }

    public static boolean isGemfileName(@Nullable String fileName) {
        // Case-insensitive, so "gemfile" and "GEMS.RB" both match.
        return fileName != null && (GEMFILE.equalsIgnoreCase(fileName) || GEMS_RB.equalsIgnoreCase(fileName));
    }

    public static boolean isGemfileLockName(@Nullable String fileName) {
        return fileName != null && (GEMFILE_LOCK.equalsIgnoreCase(fileName) || GEMS_LOCKED.equalsIgnoreCase(fileName));
    }

    /**
     * Takes the first reference of the call's command that resolves to an RMethod, and checks
     * whether that method's container's container is named bundler (any case). The result is
     * decided at that first RMethod, so later references are never examined.
     */
    public static boolean isBundlerCall(RCall rCall) {
        for (PsiReference ref : rCall.getPsiCommand().getReferences()) {
            PsiElement element = ref.resolve();
            if (element instanceof RMethod) {
                RContainer parent = ((RMethod)element).getParentContainer();
                parent = parent != null ? parent.getParentContainer() : null;
                return parent != null && BUNDLER.equalsIgnoreCase(parent.getName());
            }
        }
        return false;
    }

    @Nullable
    public static VirtualFile getGitGemSpec(VirtualFile gemDir) {
        if (gemDir == null) return null;
        for (VirtualFile file : gemDir.getChildren()) {
            String fileName = file.getName();
            if (fileName.endsWith(".gemspec") && !fileName.startsWith(".")) {
                return file;
            }
        }
        return null;
    }

    public static void addBundlerPaths(Sdk sdk, Set<String> result) {
        // Iterates over an array snapshot so the set can be added to during the loop. Each entry
        // ending in "/gems" gains a sibling, e.g. "/x/gems" adds "/x/bundler/gems". Other entries
        // are re-added unchanged, which does nothing in a set.
        for (String s : ArrayUtilRt.toStringArray(result)) {
            result.add(s.replaceAll("/gems$", RVM_BUNDLER_GEM_ROOT_SUFFIX));
        }

        String home = SystemProperties.getUserHome();
        VirtualFile homeDir = VirtualFileManager.getInstance().findFileByUrl(VfsUtilCore.pathToUrl(home));
        if (homeDir == null) return;
        // ~/.bundler is preferred; ~/.bundle is only tried when the former is missing.
        VirtualFile bundleDir = homeDir.findChild(BUNDLER_FOLDER);
        if (bundleDir == null) {
            bundleDir = homeDir.findChild(BUNDLE_FOLDER);
        }
        if (bundleDir == null) return;

        // For a Ruby 2.7 SDK and ~/.bundle this adds the URLs ~/.bundle/ruby/2.7.0/gems and
        // ~/.bundle/ruby/2.7.0/bundler/gems. The added entries are VFS URLs built from
        // gemsDir.getUrl(), not plain paths.
        VirtualFile gemsDir = bundleDir.findChild(getSdkTypeStr(sdk));
        if (gemsDir != null && gemsDir.isDirectory()) {
            StringBuilder path = new StringBuilder(gemsDir.getUrl());
            //get sdk version dir
            path.append(SEPARATOR).append(getGemSdkVersion(sdk));
            //add common gems dir
            result.add(path.toString() + SEPARATOR + GEMS);
            //add specific bundler paths (bundled version)
            path.append(SEPARATOR).append(BUNDLER);
            path.append(SEPARATOR).append(GEMS);
            result.add(path.toString());
        }
    }

    @NotNull
    public static String getGemSdkVersion(@Nullable final Sdk sdk) {
        if (RubySdkUtil.isRuby27(sdk)) return "2.7.0";
        if (RubySdkUtil.isRuby26(sdk)) return "2.6.0";
        if (RubySdkUtil.isRuby25(sdk)) return "2.5.0";
        if (RubySdkUtil.isRuby24(sdk)) return "2.4.0";
        if (RubySdkUtil.isRuby23(sdk)) return "2.3.0";
        if (RubySdkUtil.isRuby22(sdk)) return "2.2.0";
        if (RubySdkUtil.isRuby21(sdk)) return "2.1.0";
        if (RubySdkUtil.isRuby20(sdk)) return "2.0.0";
        if (RubySdkUtil.isRuby19(sdk)) return JRubySdkUtil.isJRubySDK(sdk) ? "1.9" : "1.9.1";
        return "1.8";
    }

    @NotNull
    public static String getSdkTypeStr(@Nullable final Sdk sdk) {
        // This is the first path segment under a bundle directory, e.g. <bundle>/jruby/... for
        // JRuby SDKs and <bundle>/ruby/... otherwise.
        return JRubySdkUtil.isJRubySDK(sdk) ? "jruby" : "ruby";
    }

    @Nullable
    public static VirtualFile getBundlerGemsDirFromConfig(@Nullable final Module module) {
        // The project bundle config is tried first, and the user config only when the first yields
        // nothing. A bundle path of /p/vendor with a Ruby 2.6 SDK resolves to
        // /p/vendor/ruby/2.6.0.
        return ReadAction.compute(() -> {
            final Sdk sdk = RModuleUtil.getInstance().findRubySdkForModule(module);
            @Nullable VirtualFile dir = doGetBundlerGemsDir(sdk, BundleConfigServiceImpl.getInstance().getConfig(module));
            return dir == null ? doGetBundlerGemsDir(sdk, BundleConfigServiceImpl.getInstance().getUserConfig(module)) : dir;
        });
    }

    @Nullable
    private static VirtualFile doGetBundlerGemsDir(@Nullable final Sdk sdk,
                                                   @Nullable final BundleConfig config) {
        // Null when there is no config, no bundle path, or no directory in the VFS at the derived
        // location.
        return ObjectUtils.doIfNotNull(config == null ? null : config.getBundlePathVirtualFile(),
                (file) -> findGemFolderForSdk(sdk, file.getPath()));
    }

    @Nullable
    public static GemInfo getBundlerGem(@Nullable Sdk sdk, @Nullable Module module, boolean execution) {
        GemInfo gemInfo;
        if (execution) {
            GemDependency dep = GemDependency.create(BUNDLER, ">= 0.9");
            assert dep != null;
            gemInfo = GemSearchUtil.findGem(module, dep);
            gemInfo = gemInfo == null ? GemSearchUtil.findGem(module, sdk, dep) : gemInfo;
        } else {
            gemInfo = module != null ? GemSearchUtil.findGem(module, BUNDLER) : null;
            gemInfo = gemInfo == null ? GemSearchUtil.findGem(module, sdk, BUNDLER) : gemInfo;
        }
        return gemInfo;
    }

    public static void patchBundleExecCommandLine(@NotNull Sdk sdk, @Nullable Module module,
            @NotNull GeneralCommandLine cmdLine) {
        // Removes every occurrence of -rbundler/setup without trimming spaces, so "-rbundler/setup
        // -W0" becomes " -W0". The variable is dropped only when exactly nothing remains.
        final String rubyOpt = cmdLine.getEnvironment().get("RUBYOPT");
        if (rubyOpt != null) {
            final String newRubyOpt = rubyOpt.replace(RBUNDLER_SETUP, "");
            if (newRubyOpt.isEmpty()) {
                cmdLine.getEnvironment().remove("RUBYOPT");
            } else {
                cmdLine.withEnvironment("RUBYOPT", newRubyOpt);
            }
        }
        // An rbenv shim for bundle takes precedence over the bundler gem's script.
        String bundle = RbenvGemsetManager.getShimsCommandPath(BUNDLE);
        if (bundle == null) {
            bundle = BundlerUtil.getBundlerScriptPath(sdk, module);
        }
        // When no bundle script is found, only the RUBYOPT cleanup has happened and the executable
        // stays as it was.
        if (bundle != null) {
            String oldExePath = cmdLine.getExePath();
            cmdLine.withExePath(RubyVersionManagerHandler.notNullFrom(sdk).getAdjustedGemScriptPathForExecution(bundle));
            ParametersList parametersList = cmdLine.getParametersList();
            // Only the basename of the old executable is kept, split on the local platform
            // separator. For example, /usr/bin/ruby with arguments [app.rb] becomes <bundle> exec
            // ruby app.rb.
            parametersList.addAt(0, "exec");
            final int lastSeparator = oldExePath.lastIndexOf(Platform.current().fileSeparator);
            String command = lastSeparator == -1 ? oldExePath : oldExePath.substring(lastSeparator + 1);
            parametersList.addAt(1, command);
        }
    }

    @Nullable
    public static String getBundlerExecutableScriptPath(@Nullable final Sdk sdk, @Nullable final Module module) {
        final String bundlerScriptName = computeBundlerExecutableScriptName(sdk, module);
        if (bundlerScriptName == null) {
            return null;
        }

        return getBundlerScriptPath(sdk, module, bundlerScriptName);
    }

    @Nullable
    public static String getBundlerScriptPath(@Nullable Sdk sdk, @Nullable Module module) {
        return getBundlerScriptPath(sdk, module, BUNDLE);
    }

    @Nullable
    private static String getBundlerScriptPath(
            @Nullable final Sdk sdk,
            @Nullable final Module module,
            @NotNull final String bundlerScriptName
    ) {
        // When sdk is null, the module's SDK is used for the path mapping. With any SDK the local
        // path is converted through its default mappings; with none it is returned unchanged.
        String bundlerPath = RubyGemExecutionContext.getScriptPath(sdk, module, BUNDLER, bundlerScriptName);
        final Sdk effectiveSdk = sdk == null && module != null
                ? RModuleUtil.getInstance().findRubySdkForModule(module)
                : sdk;
        return effectiveSdk != null && bundlerPath != null
                ? RubySdkUtil.getDefaultPathMappings(effectiveSdk, module).convertToRemote(bundlerPath)
                : bundlerPath;
    }

    @Nullable
    private static String computeBundlerExecutableScriptName(@Nullable final Sdk sdk, @Nullable final Module module) {
        final Sdk effectiveSdk = RubySdkUtil.getEffectiveSdk(sdk, module);
        if (effectiveSdk == null) {
            LOG.warn("No bundler script name detected for " + sdk + "; " + module);
            return null;
        }

        if (!RubySdkSystemAccessor.notNullFrom(effectiveSdk).isWindows()) {
            return BUNDLE;
        }

        return RubyLanguageLevelPusher.getEffectiveLanguageLevel(effectiveSdk).isLessThan(LanguageLevel.RUBY26) ? BUNDLE_BAT : BUNDLE_CMD;
    }

    @SuppressWarnings("SpellCheckingInspection")
    private static void patchCommandLine(@Nullable Sdk sdk, @Nullable Module module, @NotNull GeneralCommandLine cmdLine,
            @NotNull String runnerId, boolean isTestUnitLoadPathPatchRequired, boolean alternativeSdk) {
        final Map<String, String> env = cmdLine.getEnvironment();
        if (env.isEmpty()) {
            // environment has not been initialized yet
            return;
        }

        // With alternativeSdk, the module is not used for the bundler search, so only the SDK's
        // gems are searched.
        final GemInfo bundlerGem = getBundlerGem(sdk, alternativeSdk ? null : module, true);
        final VirtualFile bundlerLib = bundlerGem != null ? bundlerGem.getLibFolder() : null;
        final VirtualFile bundlerFile = bundlerGem != null ? bundlerGem.getFile() : null;
        assert bundlerFile != null && bundlerFile.isValid() : "[ Bundler: " + bundlerGem + "; File: " + bundlerFile + "; Lib: " + bundlerLib + "; ]";
        final RubyRunner runner = getRunner(sdk, module, cmdLine);

        // The accessor formats RUBYLIB entries for the SDK's target system; without an SDK the
        // local accessor is used.
        final RubySdkSystemAccessor accessor;
        if (sdk != null) {
            RubySdkAdditionalData data = RubySdkUtil.getRubySdkAdditionalData(sdk);
            accessor = data.getSdkSystemAccessor();
        }
        else {
            accessor = LocalRubySdkSystemAccessor.getInstance();
        }

        PathMappingSettings mappingSettings = runner.addDefaultMappings(null);

        // Points BUNDLE_BIN_PATH at the bundler gem's bin folder, mapped to the remote path.
        env.put("BUNDLE_BIN_PATH", mappingSettings.convertToRemote(bundlerFile.getPath() + "/bin"));

        // The configured bundle gems directory is preferred over the default one under the user
        // home. Its bin folder is prepended to PATH, built with local, system-dependent separators
        // rather than through the mappings.
        VirtualFile bundleDir = getBundlerGemsDirFromConfig(module);
        if (bundleDir == null) {
            bundleDir = getDefaultBundleDir(sdk);
        }
        if (bundleDir != null) {
            String path = FileUtil.toSystemDependentName(bundleDir.getPath()) + File.separator + "bin";
            String envName = OSUtil.getPathEnvVariableName();
            String newPath = OSUtil.prependToPathEnvVariable(env.get(envName), path);
            env.put(envName, newPath);
        }

        // Unlike the bundler gem, the Gemfile is looked up with the module even when
        // alternativeSdk is set.
        VirtualFile gemFile = getGemfile(module);
        assert gemFile != null;

        env.put("BUNDLE_GEMFILE", mappingSettings.convertToRemote(gemFile.getPath()));

        // Include bundler's lib to RUBYLIB path
        String rubyLib = env.get("RUBYLIB");
        // Bundler's lib folder goes first in RUBYLIB; without a lib folder, RUBYLIB is left as it
        // was.
        if (bundlerLib != null) {
            rubyLib = OSUtil.prependToRUBYLIBEnvVariable(accessor, rubyLib, mappingSettings.convertToRemote(bundlerLib.getPath()));
            env.put("RUBYLIB", rubyLib);
        }

        // Construct RUBYOPT variable
        String bundlerExecCommand = "";
        // A debug preloader is only considered for debug runner ids with a known SDK. An
        // ExecutionException while selecting the helper is logged, and RUBYOPT is built without
        // the preloader.
        if (RubyAbstractCommandLineState.isInRubyDebugMode(runnerId) && sdk != null) {
            try {
                DebugGemHelper debugGemHelper = RubyAbstractCommandLineState.selectDebugGemHelper(sdk, module, RubyDebugMode.NORMAL_MODE);
                if (debugGemHelper.needsDebugPreLoader()) {
                    String gemsPath = RubyUtil.getScriptFullPath("rb/gems");
                    assert gemsPath != null;
                    // Put the debug preloader scripts on RUBYLIB so that RUBYOPT can require it
                    rubyLib = OSUtil.prependToRUBYLIBEnvVariable(accessor, rubyLib, mappingSettings.convertToRemote(gemsPath));
                    env.put("RUBYLIB", rubyLib);
                    bundlerExecCommand += "-rdebug_preloader.rb ";
                }
            }
            catch (ExecutionException e) {
                LOG.error(e);
            }
        }
        // Resulting order: optional preloader, bundler setup, optional test/unit patch, then the
        // previous RUBYOPT. For example, "-W0" with both options becomes "-rdebug_preloader.rb
        // -rbundler/setup -rtest/unit/ui/teamcity/loadpath_patch.rb -W0".
        bundlerExecCommand += RBUNDLER_SETUP;
        if (isTestUnitLoadPathPatchRequired) {
            //patch the test/unit load path to work with bundler setup scenario
            bundlerExecCommand += " -r" + TUNIT_LOADPATH_PATH_SCRIPT;
        }
        String rubyOpt = env.get("RUBYOPT");
        if (!StringUtil.isEmpty(rubyOpt)) {
            bundlerExecCommand += " " + rubyOpt;
        }
        // Replaces RUBYOPT, so the previous value survives only through the text appended above.
        env.put("RUBYOPT", bundlerExecCommand);
    }

    /**
     * Sets only BUNDLE_GEMFILE, mapped through the runner for this SDK and module; a null Gemfile
     * leaves the map untouched.
     */
    public static void addBundlerEnvironment(@NotNull Map<String, String> env, @NotNull Sdk sdk,
            @Nullable Module module, @Nullable VirtualFile gemFile) {
        if (gemFile == null) return;
        final RubyRunner runner = RunnerUtil.getRunner(sdk, module);
        env.put("BUNDLE_GEMFILE", runner.addDefaultMappings(null).convertToRemote(gemFile.getPath()));
    }

    @NotNull
    private static RubyRunner getRunner(Sdk sdk, Module module, GeneralCommandLine cmdLine) {
        // A RubyCommandLine carries its own runner. Otherwise the SDK's runner is used, or the
        // local runner when there is no SDK.
        if (cmdLine instanceof RubyCommandLine) return ((RubyCommandLine)cmdLine).getRunner();
        return sdk != null ? RubySdkUtil.getRubySdkAdditionalData(sdk).getRunner(module) : RubyLocalRunner.getRunner(module);
    }

    @NotNull
    public static List<String> getIgnoredGroupsFromConfig(Module module) {
        final BundleConfig moduleConfig = BundleConfigServiceImpl.getInstance().getConfig(module);
        final List<String> groups = doGetGroups(moduleConfig);
        return  groups.isEmpty() ? doGetGroups(BundleConfigServiceImpl.getInstance().getUserConfig(module)) : groups;
    }

    @NotNull
    private static List<String> doGetGroups(@Nullable final BundleConfig config) {
        // A null config or a null "without" value both become an empty list.
        return ObjectUtils.notNull(ObjectUtils.doIfNotNull(config, BundleConfig::getBundleWithout), Collections.emptyList());
    }

    @Nullable
    public static String addRVMBundleUrl(@NotNull final Sdk sdk) {
        final String mainPath = RVMSupportUtil.determineMainGemRootPath(sdk);
        if (mainPath == null) return null;
        return VirtualFileUtil.constructLocalUrl(mainPath) + RVM_BUNDLER_GEM_ROOT_SUFFIX;
    }

    public static boolean isFakeRVMBundlerGemRootUrl(@NotNull final String gemsRootUrl) {
        // Recognises the URLs built by addRVMBundleUrl and addBundlerPaths by their suffix alone.
        return gemsRootUrl.endsWith(RVM_BUNDLER_GEM_ROOT_SUFFIX);
    }

    @Nullable
    public static VirtualFile getDefaultBundleDir(@Nullable Sdk sdk) {
        String path = SystemProperties.getUserHome() + SEPARATOR;
        VirtualFile bundlePath = findGemFolderForSdk(sdk, path + BUNDLER_FOLDER);
        if (bundlePath == null) {
            bundlePath = findGemFolderForSdk(sdk, path + BUNDLE_FOLDER);
        }
        return bundlePath;
    }

    @Nullable
    private static VirtualFile findGemFolderForSdk(@Nullable Sdk sdk, @NotNull String bundlePath) {
        StringBuilder path = new StringBuilder(bundlePath);
        path.append(SEPARATOR).append(getSdkTypeStr(sdk));
        path.append(SEPARATOR).append(getGemSdkVersion(sdk));
        return VirtualFileManager.getInstance().findFileByUrl(VfsUtilCore.pathToUrl(path.toString()));
    }

    /**
     * @param gem bundler GemInfo, can be null
     * @return true if gem represents new bundler (0.9 or newer)
     */
    public static boolean isNewBundler(GemInfo gem) {
        // A gem named "bundler08" is rejected whatever its version. Otherwise, for example,
        // version 1.17.3 compares at least 0.9 and gives true, while 0.8.1 gives false.
        return gem != null && !"bundler08".equals(gem.getName()) && VersionComparatorUtil.compare(gem.getVersion(), "0.9") >= 0;
    }

    public static boolean isBundlerRuntimeEmulationEnabled(@NotNull Module module) {
        // All three must hold: a valid bundler gem found for the module, a Gemfile, and a lock
        // file located by getGemfileLock.
        GemInfo bundlerGem = GemSearchUtil.findGem(module, BUNDLER);
        // Module should have bundle and bundler gem to use bundle exec
        return bundlerGem != null && bundlerGem.isValid()
                // Additionally it should have Gemfile and Gemfile.lock in order to use bundler
                && hasGemfile(module) && getGemfileLock(module) != null;
    }

    public static void enableBundleEmulationIfNeeded(@Nullable Module module,
            @NotNull final AbstractRubyRunConfiguration<? extends AbstractRubyRunConfiguration> conf) {
        // Only ever switches bundle exec on; existing settings are never switched off here.
        if (module != null && isBundlerRuntimeEmulationEnabled(module)) {
            BundleExecSettings.putTo(conf, BundleExecSettings.createSettings(true));
        }
    }

    @Nullable
    private static VirtualFile getGemfileForInspectionTool() {
        String gemFilePath = RMInspectionToolLaunchSettings.getInstance().getGemFilePath();
        return LocalFileSystem.getInstance().findFileByPath(gemFilePath);
    }

    public static boolean isGemMentioned(@NotNull final RFile environmentConfigFile, @NotNull final Sdk sdk, @NotNull final String gemName) {
        // The detector is asserted to exist for this file. The gem name is compared exactly and
        // case-sensitively against each detected dependency.
        final GemDetector detector = GemRequirementsChangeWatcher.getDetector(environmentConfigFile);
        assert detector != null;

        final Set<GemDependency> deps = detector.detect(
                environmentConfigFile.getProject(),
                sdk,
                environmentConfigFile.getVirtualFile()
        );

        for (GemDependency dep : deps) {
            if (dep.getName().equals(gemName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * @param module Ruby Module
     * @return all the environments listed in module Gemfile
     */
    @NotNull
    public static Set<GemEnvironment> getGemEnvironments(Module module) {
        // Walks every call in the Gemfile and handles those whose command is "group". Only the
        // first argument names the environment, and the gem names come from gem calls inside the
        // group's do-block.
        Set<GemEnvironment> environments = new HashSet<>();
        RFile gemFile = getGemfilePsiFile(module);
        Collection<RCall> calls = PsiTreeUtil.findChildrenOfType(gemFile, RCall.class);
        if (!calls.isEmpty()) {
            for (RCall call : calls) {
                String command = call.getCommand();
                if (GROUPING.equals(command)) {
                    // A group call without arguments adds no environment; a first argument with a
                    // null name adds one with an empty gem list.
                    RPsiElement envSymbol = call.getArguments().isEmpty() ? null : call.getArguments().get(0);
                    if (envSymbol != null) {
                        String environment = envSymbol.getName();
                        List<String> gems = new ArrayList<>();
                        if (environment != null) {
                            // Only a do-block parent contributes gems. The search covers the whole
                            // block body, so gem calls in nested blocks are counted too. Otherwise
                            // the environment is added with no gems.
                            PsiElement doBlock = call.getParent();
                            if (doBlock instanceof RDoBlockCall) {
                                RPsiElement loopBody = ((RDoBlockCall)doBlock).getLoopBody();
                                Collection<RCall> gemCalls = PsiTreeUtil.findChildrenOfType(loopBody, RCall.class);
                                for (RCall gemCall : gemCalls) {
                                    if (GemCallTypeProvider.GEM_CALL.equals(gemCall.getCallType())) {
                                        List<RPsiElement> arguments = gemCall.getArguments();
                                        if (arguments.isEmpty()) continue;
                                        RPsiElement gem = arguments.get(0);
                                        String gemName;
                                        // A string literal contributes its content; any other
                                        // argument contributes its PSI name, and a null name is
                                        // skipped.
                                        if (gem instanceof RStringLiteral) {
                                            gemName = ((RStringLiteral)gem).getContent();
                                        }
                                        else {
                                            gemName = gem.getName();
                                        }
                                        if (gemName != null) {
                                            gems.add(gemName);
                                        }
                                    }
                                }
                            }
                        }
                        environments.add(new GemEnvironment(environment, gems));
                    }
                }
            }
        }
        return environments;
    }

    public static boolean isBundlerDir(@Nullable VirtualFile dir) {
        // Exact, case-sensitive match on ".bundle" or ".bundler"; null values and non-directories
        // give false.
        return dir != null && dir.isDirectory() && (BUNDLE_FOLDER.equals(dir.getName()) || BUNDLER_FOLDER.equals(dir.getName()));
    }

    @NotNull
    public static CmdlinePreprocessor getBundlerPreprocessor(@Nullable Sdk sdk, @Nullable Module module) {
        // Uses the "RubyProgramRunner" id, so the debug preloader branch is not taken, with no
        // test/unit patch and the module used for the bundler search.
        return getBundlerPreprocessor(sdk, module, "RubyProgramRunner", false, false);
    }

    private static boolean isWindowsContext(@Nullable Sdk sdk, @Nullable Module module) {
        // Uses the effective SDK's system when an accessor exists, otherwise the operating system
        // of the IDE itself.
        @Nullable RubySdkSystemAccessor sdkSystemAccessor = RubySdkSystemAccessor.from(RubySdkUtil.getEffectiveSdk(sdk, module));
        return sdkSystemAccessor != null ? sdkSystemAccessor.isWindows() : SystemInfo.isWindows;
    }

    @NotNull
    public static CmdlinePreprocessor getBundlerPreprocessor(@Nullable Sdk sdk, @Nullable Module module, @NotNull String runnerId,
            boolean patchForTests, boolean useAlternativeSdk) {
        // The preprocessor does nothing unless a module is given and bundler emulation is enabled
        // for it. An experiment flag then chooses between an explicit bundle exec and patching the
        // environment.
        return new CmdlinePreprocessor() {
            @Override
            public void preprocess(@NotNull GeneralCommandLine cmdline) {
                if (module != null && isBundlerRuntimeEmulationEnabled(module)) {
                    if (Experiments.getInstance().isFeatureEnabled("ruby.force.explicit.bundle.exec")) {
                        // The full original executable path is kept after "exec", unlike
                        // patchBundleExecCommandLine, which keeps only the basename. For a
                        // shims-based version manager the shims bundle is used. With no bundler
                        // script, a warning is logged and the command line stays untouched.
                        final String originalExe = cmdline.getExePath();
                        final Path shimsPath = ShimsBasedVersionManagerHandler.shimsPathFor(sdk, module);
                        if (shimsPath != null) {
                            cmdline.withExePath(shimsPath.resolve("bundle").toString());
                        } else {
                            String bundlerScriptPathExecutable = BundlerUtil.getBundlerExecutableScriptPath(sdk, module);
                            if (bundlerScriptPathExecutable == null) {
                                LOG.warn("Could not find bundler executable for the " + sdk + "; " + module);
                                return;
                            } else {
                                cmdline.withExePath(bundlerScriptPathExecutable);
                            }
                        }

                        final ParametersList parametersList = cmdline.getParametersList();
                        parametersList.addAt(0, "exec");
                        parametersList.addAt(1, originalExe);
                    } else {
                        // Runs in a read action because the patch does PSI and VFS lookups. For
                        // local rbenv SDKs the environment patch runs first, and
                        // patchBundleExecCommandLine then removes the -rbundler/setup just added
                        // to RUBYOPT and wraps the run in bundle exec.
                        ReadAction.run(() -> {
                            BundlerUtil.patchCommandLine(sdk, module, cmdline, runnerId, patchForTests, useAlternativeSdk);
                            if (RbenvGemsetManager.isRbenvSdk(sdk)
                                    && !RubyRemoteInterpreterManager.getInstance().isRemoteSdk(sdk)) {
                                BundlerUtil.patchBundleExecCommandLine(sdk, module, cmdline);
                            }
                        });
                    }
                }
            }
        };
    }

    public static void processGemFilesOnEdt(@NotNull Project project, @NotNull Consumer<Collection<VirtualFile>> processor) {
        // Must be called on the dispatch thread. The name-index search for Gemfile and gems.rb in
        // project content runs in the background, is cancelled with the project, and repeated
        // requests for the same project are coalesced. The processor receives the files on the UI
        // thread in the current modality.
        ApplicationManager.getApplication().assertIsDispatchThread();
        ReadAction.nonBlocking(() -> {
            Collection<VirtualFile> gemFiles = FilenameIndex.getVirtualFilesByName(project, GEMFILE, true, ProjectScope.getContentScope(project));
            gemFiles.addAll(FilenameIndex.getVirtualFilesByName(project, GEMS_RB, true, ProjectScope.getContentScope(project)));
            return gemFiles;
        }).expireWith(project)
                .coalesceBy(BundlerUtil.class, project)
                .finishOnUiThread(ModalityState.current(), processor)
                .submit(AppExecutorUtil.getAppExecutorService());
    }

    public static void waitForPromises() {
        // Delegates to the waiting hook of the implementation that runs the non-blocking read
        // action submitted by processGemFilesOnEdt.
        NonBlockingReadActionImpl.waitForAsyncTaskCompletion();
    }

    /**
     * Returns the path to a file used as an input for the bundler (typically Gemfile.lock)
     */
    @Nullable
    public static String getLockFilePath(@NotNull Module module) {
        // An existing lock is taken from the module root. Otherwise the path where the lock would
        // sit next to the Gemfile is computed, e.g. /app/gems.rb gives /app/gems.locked. Without a
        // Gemfile the result is null.
        VirtualFile lockFile = getGemfileLock(module);
        if (lockFile != null) {
            return lockFile.getPath();
        }

        VirtualFile gemFile = getGemfile(module);
        if (gemFile != null) {
            // File is not created yet, returning a proper path to be created
            return new File(gemFile.getParent().getPath(), getLockFileName(gemFile)).getAbsolutePath();
        }

        return null;
    }
}
