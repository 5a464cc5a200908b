/*
 * Finds Ruby interpreters and gemsets managed by RVM and offers them as SDKs, and keeps each Ruby
 * module's SDK in line with the RVM config files in its content roots. For discovery, getSdkInfos
 * resets a lazily computed RVM environment before the base class walks the gems path, and each
 * gem-home folder such as 'ruby-2.7.0@rails' is mapped to its interpreter under the rubies folder
 * plus an optional gemset. On the project side, onProjectOpened registers RvmrcWatcher and
 * schedules applyRvmRCToModule. That method reads .rvmrc, .ruby-version/.ruby-gemset or
 * .versions.conf, picks a matching SDK, and then either switches the module or warns. Gemset
 * creation runs 'rvm gemset create' in a background task, refreshes the VFS and the RVM SDKs, then
 * hands the new SDK to a callback.
 */
package org.jetbrains.plugins.ruby.version.management.rvm;

import com.intellij.execution.ExecutionException;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationGroup;
import com.intellij.notification.NotificationType;
import com.intellij.notification.Notifications;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ApplicationNamesInfo;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileEditor.impl.LoadTextUtil;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.util.AtomicNullableLazyValue;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.NotNullLazyValue;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileEvent;
import com.intellij.openapi.vfs.VirtualFileListener;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.newvfs.RefreshQueue;
import com.intellij.util.NullableConsumer;
import com.intellij.util.PairConsumer;
import com.intellij.util.PlatformUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.stream.Stream;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.GemManager;
import org.jetbrains.plugins.ruby.remote.RubyRemoteInterpreterManager;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.run.RubyLocalRunner;
import org.jetbrains.plugins.ruby.ruby.run.RubyRunner;
import org.jetbrains.plugins.ruby.ruby.run.RunnerUtil;
import org.jetbrains.plugins.ruby.ruby.run.context.RubyRunnerExecutionContext;
import org.jetbrains.plugins.ruby.version.management.RubySdkInfo;
import org.jetbrains.plugins.ruby.version.management.RubyVersionManagerSdkData;
import org.jetbrains.plugins.ruby.version.management.SdkRefresher;
import org.jetbrains.plugins.ruby.version.management.SdkRefresherBase;
import org.jetbrains.plugins.ruby.version.management.rbenv.gemsets.RbenvGemsetManager;
import org.jetbrains.plugins.ruby.version.management.rvm.RVMSupportUtil.RubyDistToGemsetTable;
import org.jetbrains.plugins.ruby.version.management.rvm.RvmVersionManagerHandler.RvmEnvironment;

/**
 * Rvm keeps gem homes in folders with names 'ruby-#.#.#@gemset_name'. Thus let's split these names by '@' symbol and
 * take first part as the interpreter name and second part as gemset name.
 *
 */
public final class RvmSdkRefresher extends SdkRefresherBase {

  /**
   * Requestor used when applySdkToRubyVersionFile writes .ruby-version; RvmrcWatcher skips change
   * events that carry this exact object, so writing that file does not re-trigger SDK application.
   */
  public static final Object REQUESTOR = new Object();
  @NonNls
  public static final String RUBY_GEMSET_FILE_NAME = ".ruby-gemset";
  @NonNls
  public static final String RUBY_VERSION_FILE_NAME = ".ruby-version";
  @NonNls
  public static final String RVMRC_FILE_NAME = ".rvmrc";
  private static final Logger LOG = Logger.getInstance(RvmSdkRefresher.class);
  @NonNls
  private static final String RVM_SUPPORT_GROUP = "RVM Support";
  /**
   * Matches an 'rvm ... use' line, optionally with words before 'use' and flags like --create
   * after it; group 1 is the first argument. For "rvm use --create 1.9.2@rails;" the greedy \S*
   * takes "1.9.2@rails;" and $ closes the match, which is why callers strip ';' afterwards.
   */
  private static final Pattern FULL_RVM_USE_CMD_FORM_PATTERN =
          Pattern.compile("(?:^|.*\\n)\\s*rvm\\s(?:.+[\\t ])?use\\s+(?:\\-\\-?\\w+\\s+)*(system|\\S*)?(\\s|;|$)");
  /**
   * Same idea for the form without 'use', e.g. "rvm 1.9.2@rails"; it would also capture "use" from
   * a full-form line, so it is only tried after the full pattern fails.
   */
  private static final Pattern SHORT_RVM_USE_CMD_FORM_PATTERN =
          Pattern.compile("(?:^|.*\\n)\\s*rvm\\s+(?:\\-\\-?\\w+\\s+)*(system|\\S*)?(\\s|;|$)");
  /**
   * MULTILINE anchors each line, so "ruby=2.7.0" matches anywhere in .versions.conf; a
   * "ruby-gemset=" line never matches here because '-' follows "ruby", not '='.
   */
  private static final Pattern RUBY_SPECIFIER_PATTERN = Pattern.compile("^ruby=(.+)$", Pattern.MULTILINE);
  private static final Pattern GEMSET_SPECIFIER_PATTERN = Pattern.compile("^ruby-gemset=(.+)$", Pattern.MULTILINE);
  @NonNls
  private static final String VERSIONS_CONF_FILE_NAME = ".versions.conf";

  public static final Set<String> VERSION_CONFIG_FILE_NAMES = ContainerUtil.immutableSet(VERSIONS_CONF_FILE_NAME,
                                                                                         RUBY_VERSION_FILE_NAME);

  /**
   * Any changed file with one of these names makes RvmrcWatcher re-apply the config to the
   * project's modules.
   */
  private static final Set<String> CONFIG_FILE_NAMES = ContainerUtil.immutableSet(RVMRC_FILE_NAME,
                                                                                  VERSIONS_CONF_FILE_NAME,
                                                                                  RUBY_VERSION_FILE_NAME,
                                                                                  RUBY_GEMSET_FILE_NAME);
  /**
   * Entries in the gems folder with these names are skipped during discovery because they do not
   * name an interpreter.
   */
  private static final Set<String> DIRS_TO_IGNORE = ContainerUtil.newHashSet("default", "cache");

  static {
    // Creates the balloon group whose id RVM_SUPPORT_GROUP is used by every notification raised in
    // applyRvmRCToModule.
    NotificationGroup.balloonGroup(RVM_SUPPORT_GROUP);
  }

  /**
   * Static and volatile, so once doAdditionalInitialization sets it on one thread, isInitialized
   * and the assertion in getSdkInfos see it from other threads.
   */
  private static volatile boolean myIsInitialized = false;

  /**
   * Per-module memory of the last warning text shown. An identical warning is not shown again, and
   * the value is cleared to "" after a successful switch so the warning can reappear later.
   */
  private static final Key<String> WARNING_KEY = Key.create("SDK warning message");

  private final LocalRvmPathsSettings myRvmPathsSettings = LocalRvmPathsSettings.getInstance();
  /**
   * Replaced by resetRvmEnvironment, so the environment is recomputed on first use after every
   * reset; it may hold null when computing fails.
   */
  private AtomicNullableLazyValue<RvmVersionManagerHandler.RvmEnvironment> myRvmEnvironmentProvider;

  /**
   * Filling the provider here keeps the requireNonNull in getRvmEnvironment from failing.
   */
  public RvmSdkRefresher() {
    resetRvmEnvironment();
  }

  /**
   * Returns null for data that is not RvmSdkData. For example, home "/x/ruby-2.7.0" with gemset
   * "rails" gives "RVM: /x/ruby-2.7.0" followed by the suffix from RVMSupportUtil.getGemsetSuffix;
   * an empty or null gemset leaves the name without a suffix.
   */
  @Override
  @Nullable
  public String suggestSdkName(@NotNull String executablePath,
                               @NotNull String sdkHomePath,
                               @NotNull RubyVersionManagerSdkData versionManagerSdkAdditionalData) {
    if (!(versionManagerSdkAdditionalData instanceof RvmSdkData)) return null;

    String name = "RVM: " + sdkHomePath;

    String gemsetName = ((RvmSdkData)versionManagerSdkAdditionalData).getGemsetName();
    if (!StringUtil.isEmpty(gemsetName)) {
      return name + RVMSupportUtil.getGemsetSuffix(gemsetName);
    }
    return name;
  }

  @Override
  protected void doAdditionalInitialization() {
    super.doAdditionalInitialization();
    // touch the RVM paths so that they are computed before the refresher is marked as initialized
    LocalRvmPathsSettings rvmPathsSettings = LocalRvmPathsSettings.getInstance();
    rvmPathsSettings.getRvmExecutable();
    rvmPathsSettings.getInterpretersFolder();
    rvmPathsSettings.getGemsFolder();

    // Set only after the path getters above have run, so a reader that sees true through the
    // volatile flag also sees the computed paths.
    myIsInitialized = true;
  }

  public static boolean isInitialized() {
    return myIsInitialized;
  }

  @Override
  public void onProjectOpened(@NotNull final Project project) {
    // Passing the project as parent disposable removes the listener when the project is disposed.
    RvmrcWatcher watcher = new RvmrcWatcher(project, myRvmPathsSettings);
    VirtualFileManager.getInstance().addVirtualFileListener(watcher, project);
    // Runs later on the application thread; the isDisposed check covers the project closing before
    // the runnable gets its turn.
    ApplicationManager.getApplication().invokeLater(() -> {
      if (!project.isDisposed()) {
        applyRvmRCToModule(project, myRvmPathsSettings);
      }
    });
  }

  @NotNull
  @Override
  protected List<String> getPossibleVersionManagersPaths() {
    // Candidate executables are each RVM search directory joined with the handler's executable
    // name.
    return ContainerUtil.map(RvmVersionManagerHandler.RVM_SEARCH_PATHS_LIST,
                             it -> Paths.get(it, getVersionManagerHandler().getVersionManagerExecutableName()).toString());
  }

  private void resetRvmEnvironment() {
    // The atomic lazy value computes the environment at most once per reset, even with concurrent
    // callers.
    myRvmEnvironmentProvider =
      AtomicNullableLazyValue.createValue(
        () -> RvmEnvironment.compute(getVersionManagerPath(), RubyLocalRunner.getRunner(null)));
  }

  @Nullable
  private RvmVersionManagerHandler.RvmEnvironment getRvmEnvironment() {
    return Objects.requireNonNull(myRvmEnvironmentProvider).getValue();
  }

  @NotNull
  @Override
  protected List<String> getInstallationsRootsPathNames() {
    RvmEnvironment rvmEnvironment = getRvmEnvironment();
    // The only installation root is the RVM gems path, so discovery walks gem-home folders rather
    // than the rubies folder.
    return rvmEnvironment == null ? Collections.emptyList() : Collections.singletonList(rvmEnvironment.getGemsPath());
  }

  @NotNull
  @Override
  protected Stream<? extends RubySdkInfo> getSdkInfosForInterpreterHome(@NotNull final String versionManagerPathName,
                                                                        @NotNull final VirtualFile interpreterHome) {
    String interpreterHomeName = interpreterHome.getName();
    if (DIRS_TO_IGNORE.contains(interpreterHomeName)) {
      myLog.debug("Skipping directory: " + interpreterHomeName);
      return Stream.empty();
    }

    RvmEnvironment rvmEnvironment = getRvmEnvironment();
    if (rvmEnvironment == null) {
      myLog.debug("Something is wrong, environment is empty");
      return Stream.empty();
    }

    // Splits the gem-home name on '@' and drops empty parts. "ruby-2.7.0@rails" gives interpreter
    // "ruby-2.7.0" and gemset "rails"; "ruby-2.7.0" or "ruby-2.7.0@" gives gemset null; in "a@b@c"
    // only "b" is used.
    List<String> versionAndGemSet = new ArrayList<>(StringUtil.split(interpreterHomeName, "@", true));
    String interpreterName = versionAndGemSet.remove(0);

    // The interpreter itself lives under the rubies folder, not the gem home, so its name is
    // looked up there; if it is absent, this gem home yields no SDK.
    VirtualFile realRubyHome = VfsUtil.findRelativeFile(rvmEnvironment.getRubiesVirtualFile(), interpreterName);
    if (realRubyHome == null) {
      myLog.debug("Unable to find interpreter home: [gem home: " + interpreterHome + "; interpreter name: " + interpreterName +
                  "; rubies home: " + rvmEnvironment.getRubiesVirtualFile() + "]");
      return Stream.empty();
    }

    return Stream.of(new RubySdkInfo(versionManagerPathName, realRubyHome, versionAndGemSet.isEmpty() ? null : versionAndGemSet.get(0)));
  }

  @NotNull
  @Override
  protected Set<? extends RubySdkInfo> getSdkInfos() {
    LOG.assertTrue(myIsInitialized);
    // Resetting here makes every rescan rebuild the RVM environment, so new rubies or gems paths
    // are picked up.
    resetRvmEnvironment();
    return super.getSdkInfos();
  }

  public static void updateRVMSdks() {
    // Refreshes only the registered refreshers that are RVM refreshers.
    SdkRefresher.getRefreshers()
        .stream()
        .filter(it -> it instanceof RvmSdkRefresher)
        .forEach(SdkRefresher::refreshSDKs);
  }

  public static boolean applySdkToRubyVersionFile(@NotNull final Module module,
                                                  @NotNull final String gemset,
                                                  @NotNull final String sdkVersion) throws IOException {
    // Writes only to the module's first content root; returns false when the module has none. Both
    // files are created if missing and their whole content is replaced.
    VirtualFile moduleRoot = RModuleUtil.getInstance().getFirstContentRoot(module);
    if (moduleRoot == null) return false;
    VirtualFile rubyVersionFile = moduleRoot.findOrCreateChildData(moduleRoot, RUBY_VERSION_FILE_NAME);
    // REQUESTOR lets RvmrcWatcher ignore this write; the .ruby-gemset write below uses a fresh
    // object, so the watcher does react to that change.
    LoadTextUtil.write(module.getProject(), rubyVersionFile, REQUESTOR, sdkVersion, -1);
    VirtualFile rubyGemsetFile = moduleRoot.findOrCreateChildData(moduleRoot, RUBY_GEMSET_FILE_NAME);
    LoadTextUtil.write(module.getProject(), rubyGemsetFile, new Object(), gemset, -1);
    return true;
  }

  @Nullable
  public static String getVersion(@NotNull Sdk sdk) {
    // The RVM version is tried before rbenv; null comes back only when neither one yields a
    // version.
    if (RVMSupportUtil.isRVMInterpreter(sdk)) {
      String rvmVersion = RVMSupportUtil.getRVMSdkVersion(sdk);
      if (rvmVersion != null) return rvmVersion;
    }
    if (RbenvGemsetManager.isRbenvSdk(sdk)) {
      String rbenvVersion = RbenvGemsetManager.getSdkVersion(sdk);
      if (rbenvVersion != null) return rbenvVersion;
    }
    return null;
  }

  public static void createRVMGemset(@Nullable final Project project,
                                     @NotNull final Sdk rootRVMSdk,
                                     @NotNull final String gemset,
                                     @NotNull final NullableConsumer<? super Sdk> postAction) {
    // Wraps the single SDK/gemset pair in a map so the batch path does the work.
    MultiMap<Sdk, String> rootRVMSdkToNewGemsets = new MultiMap<>();
    rootRVMSdkToNewGemsets.putValue(rootRVMSdk, gemset);
    createRVMGemsets(project, rootRVMSdkToNewGemsets, postAction);
  }

  public static void createRVMGemsets(@Nullable final Project project,
                                      @NotNull final MultiMap<Sdk, String> rootRVMSdkToNewGemsets,
                                      @NotNull final NullableConsumer<? super Sdk> postAction) {
    // Handles one pair. It runs 'rvm gemset create <gemset>' synchronously with the registry
    // timeout, then refreshes the gems and interpreters folders. After that refresh, a background
    // task rescans the RVM SDKs and passes the matching gemset SDK, possibly null, to postAction
    // on the application thread. A missing rvm executable or canonical path skips the pair without
    // a callback.
    final PairConsumer<Sdk, String> consumer = (sdk, gemset) -> {
      final RubyRunner runner = RunnerUtil.getRunner(sdk, null);
      final VirtualFile rvmExec = LocalRvmPathsSettings.getInstance().getRvmExecutable();
      if (rvmExec == null) {
        return;
      }
      final String canonicalPath = rvmExec.getCanonicalPath();
      if (canonicalPath == null) {
        return;
      }
      try {
        final String sdkVersion = getVersion(sdk);
        runner.execute(RubyRunnerExecutionContext
                         .create(sdk, canonicalPath, sdkVersion, "gemset", "create", gemset)
                         .withProject(project)
                         .inSameThread(Registry.intValue("command.line.execution.timeout")));

        final VirtualFile gemsFolder = LocalRvmPathsSettings.getInstance().getGemsFolder();
        final VirtualFile interpretersFolder = LocalRvmPathsSettings.getInstance().getInterpretersFolder();
        if (gemsFolder == null || interpretersFolder == null) {
          return;
        }
        // Non-recursive refresh of the two folders; the runnable that queues the rescan runs once
        // the refresh has finished, so the new gemset folder is visible to it.
        RefreshQueue.getInstance().refresh(false, false, () -> {
          new Task.Backgroundable(project, RBundle.message("rvm.gemset.create.refreshing.sdk.progress.title")) {
            @Override
            public void run(@NotNull ProgressIndicator indicator) {
              updateRVMSdks();
              ApplicationManager.getApplication().invokeLater(() -> postAction.consume(RVMSupportUtil.findRVMGemsetSdk(sdk, gemset)));
            }
          }.queue();
        }, gemsFolder, interpretersFolder);
      }
      catch (ExecutionException e) {
        LOG.error("Cannot create rvm gemset; " +
                  e.getMessage());
      }
    };

    // The final false makes the task non-cancellable, so every pair is attempted.
    Task.Backgroundable task = new Task.Backgroundable(project,
                                                       RBundle.message("new.project.wizard.rvm.gemset.create.gemsets.title"),
                                                       false) {
      @Override
      public void run(@NotNull final ProgressIndicator indicator) {
        // Counts gemsets across all SDKs. The fraction is taken before each item, so with 4
        // gemsets it shows 0, 0.25, 0.5 and 0.75. An empty map never enters the loop, so there is
        // no division by zero.
        int gemsNumber = rootRVMSdkToNewGemsets.values().size();
        int i = 0;
        indicator.setIndeterminate(false);
        for (Sdk rootRVMSdk : rootRVMSdkToNewGemsets.keySet()) {
          for (String gemset : rootRVMSdkToNewGemsets.get(rootRVMSdk)) {
            indicator.setFraction((double)i++ / gemsNumber);
            indicator
              .setText(RBundle.message("new.project.wizard.rvm.gemset.create.title", getVersion(rootRVMSdk) + '@' + gemset));
            consumer.consume(rootRVMSdk, gemset);
          }
        }
      }
    };

    ProgressManager.getInstance().run(task);
  }

  public static boolean applyGemsetToConfig(@NotNull final Module module, @NotNull final String gemset, @NotNull final String sdkVersion) {
    // The file creation and writes happen inside a write action; an IOException is logged and
    // reported as false.
    return WriteAction.compute(() -> {
      try {
        return applySdkToRubyVersionFile(module, gemset, sdkVersion);
      } catch (IOException e) {
        LOG.error("Cannot apply " + sdkVersion + " version to rvm 'version' config file. " + e.getMessage());
        return false;
      }
    });
  }

  @Nullable
  public static String loadText(@NotNull final VirtualFile file) {
    // Any read failure is logged as a warning and yields null instead of propagating.
    try {
      return VfsUtilCore.loadText(file);
    } catch (IOException e) {
      LOG.warn(e);
    }
    return null;
  }

  @NotNull
  public static String getRvmRubyDistName(@NotNull VirtualFile rubyInterpreter) {
    // Takes the executable's grandparent folder: ".../rubies/ruby-2.7.0/bin/ruby" gives
    // "ruby-2.7.0".
    final VirtualFile binFolder = rubyInterpreter.getParent();
    final VirtualFile rubyDistFolder = binFolder.getParent();
    return rubyDistFolder.getName();
  }

  private static boolean isConfigFile(@Nullable String fileName) {
    return CONFIG_FILE_NAMES.contains(fileName);
  }

  private static void applyRvmRCToModule(@NotNull final Project myProject,
                                         @NotNull final LocalRvmPathsSettings rvmPathsSettings) {
    // Nothing happens while RVM support is disabled or no module has Ruby support.
    if (!rvmPathsSettings.isRvmSupportEnabled()) return;

    Module[] modulesWithRuby = RModuleUtil.getInstance().getAllModulesWithRubySupport(myProject);
    if (modulesWithRuby.length == 0) return;

    // Built lazily, so the interpreter and gem folders are scanned at most once per call, and only
    // if some module reaches the check below.
    final NotNullLazyValue<RubyDistToGemsetTable> distName2GemSetsTableValue =
      new NotNullLazyValue<RubyDistToGemsetTable>() {
        @Override
        @NotNull
        protected RubyDistToGemsetTable compute() {
          return getInterpreterDistName2GemSetsTable(rvmPathsSettings);
        }
      };
    for (final Module module : modulesWithRuby) {
      Sdk sdk = RModuleUtil.getInstance().findRubySdkForModule(module);
      if (RVMSupportUtil.isRVMInterpreter(sdk)) {
        //if remote is configured, than rvm config files are ignored
        if (RubyRemoteInterpreterManager.getInstance().isRemoteSdk(sdk)) {
          LOG.debug(module.getName() + " configured to use remote sdk thus let's ignore rvm config file");
          continue;
        }
        // A module with no readable RVM config keeps its SDK; an empty table (always the case off
        // Unix) means no dists are known, so nothing can be matched.
        final ConfiguredRvmSdk configuredSdk = readSdkRefAndGemset(module);
        if (configuredSdk == null) continue;
        if (distName2GemSetsTableValue.getValue().isEmpty()) continue; //nothing to do

        // Chooses the installed dist that suits the configured name and gemset; null means no
        // suitable dist exists and leads to the warning below.
        final String rvmrcSdkDistName =
          RVMSupportUtil.determineSuitableRVMSdkDist(configuredSdk.getSdkDistName(), configuredSdk.getGemset(), distName2GemSetsTableValue.getValue());
        if (rvmrcSdkDistName == null) {
          String message = RBundle.message("rvm.rvmrc.project.cannot.find.sdk.message", configuredSdk.getSdkFullName());
          if (!StringUtil.equals(module.getUserData(WARNING_KEY), message)) {
            Notification notification = new Notification(RVM_SUPPORT_GROUP,
                                                         RBundle.message("rvm.rvmrc.project.notifications.title",
                                                                         configuredSdk.getSource()),
                                                         message, NotificationType.WARNING);
            Notifications.Bus.notify(notification, myProject);
            LOG.warn("Cannot find RVM '" + configuredSdk.getSdkFullName() + "' sdk");
          }
          // Stored even when the warning was suppressed, so the same message keeps being
          // suppressed.
          module.putUserData(WARNING_KEY, message);
        }
        else {
          if (rvmrcSdkDistName.equals(RVMSupportUtil.getRVMSdkDistName(sdk))) {
            // This module is already on the right dist; move on to the next module.
            continue; // gemsets the same
          }

          // The dist is right but the module is not on it, so look up the SDK for that dist and
          // gemset; null means the gemset SDK does not exist.
          Sdk rvmrcSdk = RVMSupportUtil.findSdkBy(rvmrcSdkDistName, configuredSdk.getGemset());

          if (rvmrcSdk != null) {
            // A notification and the gem refresh follow only when the SDK actually changed.
            final boolean ifChanged = RModuleUtil.getInstance().changeModuleSdk(rvmrcSdk, module);
            if (ifChanged) {
              Project project = module.getProject();
              // RubyMine users see the project name; other IDEs show the module name.
              final String name = PlatformUtils.isRubyMine() ? project.getName() : module.getName();
              Notification notification = new Notification(RVM_SUPPORT_GROUP,
                                                           RBundle.message("rvm.rvmrc.project.notifications.title",
                                                                           configuredSdk.getSource()),
                                                           RBundle.message("rvm.rvmrc.project.sdk.changed.message",
                                                                           name, configuredSdk.getSource(), rvmrcSdk.getName()),
                                                           NotificationType.INFORMATION);
              Notifications.Bus.notify(notification, project);
              module.putUserData(WARNING_KEY, "");
              GemManager.addGemsForSdk(rvmrcSdk);
            }
          }
          else {
            String message = RBundle.message("rvm.rvmrc.project.cannot.find.gemset.for.sdk.message",
              configuredSdk.getGemset(), configuredSdk.getSdkDistName(), ApplicationNamesInfo.getInstance().getProductName());
            if (!StringUtil.equals(module.getUserData(WARNING_KEY), message)) {
              Notification notification = new Notification(RVM_SUPPORT_GROUP,
                                                           RBundle.message("rvm.rvmrc.project.notifications.title",
                                                                           configuredSdk.getSource()),
                                                           message, NotificationType.WARNING);
              Notifications.Bus.notify(notification, myProject);
              LOG.warn("Cannot find gemset '" + configuredSdk.getGemset() + "' for dist: '" + rvmrcSdkDistName + "'");
              module.putUserData(WARNING_KEY, message);
            }
          }
        }
      }
    }
  }

  @Nullable
  public static ConfiguredRvmSdk readSdkRefAndGemset(final @NotNull Module module) {
    for (VirtualFile file : ModuleRootManager.getInstance(module).getContentRoots()) {
      VirtualFile rvmCfg = file.findChild(RVMRC_FILE_NAME);
      if (rvmCfg != null) {
        return extractConfigFromRvmrc(rvmCfg);
      }
      VirtualFile rubyVersion = file.findChild(RUBY_VERSION_FILE_NAME);
      VirtualFile rubyGemset = file.findChild(RUBY_GEMSET_FILE_NAME);
      if (rubyVersion != null) {
        return extractConfigFromRubyVersion(rubyVersion, rubyGemset);
      }
      VirtualFile versionsConf = file.findChild(VERSIONS_CONF_FILE_NAME);
      if (versionsConf != null) {
        return extractConfigFromVersionsConf(versionsConf);
      }
    }
    return null;
  }

  @Nullable
  private static ConfiguredRvmSdk extractConfigFromVersionsConf(@NotNull final VirtualFile versionsConf) {
    LOG.debug("Extracting ruby and gemset from " + versionsConf.getPath());
    String configContent = loadText(versionsConf);
    if (StringUtil.isEmptyOrSpaces(configContent)) return null;

    final String sdk;
    Matcher sdkMatcher = RUBY_SPECIFIER_PATTERN.matcher(configContent);
    if (sdkMatcher.find()) {
      sdk = sdkMatcher.group(1).trim();
    } else {
      LOG.warn("unable to find sdk definition in " + versionsConf.getPath());
      return null;
    }

    final String gemset;
    Matcher gemsetMatcher = GEMSET_SPECIFIER_PATTERN.matcher(configContent);
    if (gemsetMatcher.find()) {
      gemset = gemsetMatcher.group(1).trim();
    } else {
      gemset = null;
    }
    return new ConfiguredRvmSdk(sdk, gemset, VERSIONS_CONF_FILE_NAME);
  }

  @Nullable
  private static ConfiguredRvmSdk extractConfigFromRubyVersion(@NotNull final VirtualFile rubyVersion,
                                                               @Nullable final VirtualFile rubyGemset) {
    LOG.debug("Extracting ruby and gemset from " + rubyVersion.getPath());
    String configContent = normaliseContent(loadText(rubyVersion));
    if (configContent == null) return null;
    if (rubyGemset != null) {
      String gemset = normaliseContent(loadText(rubyGemset));
      return new ConfiguredRvmSdk(configContent, gemset, RUBY_VERSION_FILE_NAME);
    }
    return RVMSupportUtil.splitToRVMDistAndGemset(configContent, RUBY_VERSION_FILE_NAME);
  }

  @Nullable
  private static String normaliseContent(@Nullable final String content) {
    if (content == null) return null;
    String normalisedContent = content.replaceAll("\n|\r", "").trim();
    if (StringUtil.isEmptyOrSpaces(normalisedContent)) return null;
    return normalisedContent;
  }

  @Nullable
  private static ConfiguredRvmSdk extractConfigFromRvmrc(@NotNull final VirtualFile projectRvmrc) {
    LOG.debug("Extracting ruby and gemset from " + projectRvmrc.getPath());
    String configContent = loadText(projectRvmrc);
    if (StringUtil.isEmpty(configContent)) return null;

    String rubySdkAndGemset;
    // The full 'use' form is tried first; the short form is a fallback, and a failed find sets the
    // matcher to null.
    Matcher matcher = FULL_RVM_USE_CMD_FORM_PATTERN.matcher(configContent);
    if (matcher.find()) {
      // process rvm use cmd (like rvm use 1.9.2@railstutor)
    }
    else {
      matcher = SHORT_RVM_USE_CMD_FORM_PATTERN.matcher(configContent);
      if (!matcher.find()) {
        matcher = null;
      }
    }
    if (matcher != null) {
      // Single quotes become double quotes so unquoteString strips either kind, and ';' is
      // removed: "'1.9.2@rails';" becomes "1.9.2@rails".
      rubySdkAndGemset = matcher.group(1).replace('\'', '"').replace(";", "");
      rubySdkAndGemset = StringUtil.unquoteString(rubySdkAndGemset);
      // A value like "$ruby_string" is resolved by finding the assignment "ruby_string=..." in the
      // same file; a missing assignment gives null.
      if (rubySdkAndGemset.startsWith("$")) {
        // find env arg's value
        rubySdkAndGemset = findVariable(configContent, rubySdkAndGemset);
      }
    }
    else {
      // fallback to environment_id env variable (like environment_id="1.8.7-falcon-network-proxy")
      rubySdkAndGemset = findVariable(configContent, "$environment_id");
    }

    if (rubySdkAndGemset != null) {
      return RVMSupportUtil.splitToRVMDistAndGemset(rubySdkAndGemset, RVMRC_FILE_NAME);
    }
    return null;
  }

  /**
   * Drops the leading '$' and matches "name = value" on its own line;
   * "environment_id=\"1.8.7@proj\";" gives "1.8.7@proj". The name goes into the regex unescaped,
   * so a name that breaks the pattern gives null.
   */
  private static String findVariable(String configContent, String variable) {
    try {
      Pattern variablePattern = Pattern.compile("^\\s*" + variable.substring(1) + "\\s*=\\s*(\\S*);?$", Pattern.MULTILINE);
      Matcher variableMatcher = variablePattern.matcher(configContent);
      if (!variableMatcher.find()) return null;
      String unquotedValue = variableMatcher.group(1).replace('\'', '"').replace(";", "");
      return StringUtil.unquoteString(unquotedValue);
    } catch (PatternSyntaxException e) {
      return null;
    }
  }

  @NotNull
  private static RubyDistToGemsetTable getInterpreterDistName2GemSetsTable(@NotNull LocalRvmPathsSettings rvmPathsSettings) {
    // Off Unix the table is always empty, so applyRvmRCToModule skips every module there.
    if (SystemInfo.isUnix) {
      return RVMSupportUtil.getInterpreterDistName2GemSetsTable(rvmPathsSettings.getInterpretersFolder(), rvmPathsSettings.getGemsFolder());
    }
    else {
      return RubyDistToGemsetTable.emptyTable();
    }
  }

  @NotNull
  @Override
  public RvmVersionManagerHandler getVersionManagerHandler() {
    return RvmVersionManagerHandler.getInstance();
  }

  /**
   * Listens to content changes from the whole virtual file system, not just this project. A
   * non-directory file with any config name, wherever it lives, makes the watcher re-apply the
   * config to every Ruby module of its project.
   */
  private static final class RvmrcWatcher implements VirtualFileListener {
    @NotNull
    final Project myProject;
    @NotNull
    private final LocalRvmPathsSettings myRvmPathSettings;

    private RvmrcWatcher(@NotNull Project project, @NotNull LocalRvmPathsSettings rvmPathsSettings) {
      myProject = project;
      myRvmPathSettings = rvmPathsSettings;
    }

    @Override
    public void contentsChanged(@NotNull VirtualFileEvent event) {
      // Skips changes written with REQUESTOR, i.e. the .ruby-version update from
      // applySdkToRubyVersionFile.
      if (REQUESTOR == event.getRequestor()) return;
      updateSelectedSdkIfNeeded(event.getFile());
    }

    private void updateSelectedSdkIfNeeded(@NotNull final VirtualFile file) {
      if (file.isDirectory()) return;
      if (!isConfigFile(file.getName())) return;
      LOG.debug(
        "It looks like rvm config file (" + file.getPath() + ") has been changed (or created), let's update sdk for the project (" +
        myProject + ")");
      applyRvmRCToModule(myProject, myRvmPathSettings);
    }
  }
}
