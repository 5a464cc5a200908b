/*
 * Finds rbenv-installed Ruby interpreters and their gemsets as SDK candidates, and keeps each Ruby
 * module's SDK in line with its local version file. The rbenv root is computed once per version
 * manager path and cached in a shared map; its "versions" directory is then scanned, and each
 * interpreter home yields one plain SDK info plus one per gemset. When a project opens, a listener
 * reacts to created or changed version files. Once the project is initialized, each Ruby module
 * gets its local gemsets excluded and a listener for gemset config changes. Applying a local
 * version reads the file, finds an interpreter home whose path ends with that version, and
 * switches the module to the registered root rbenv SDK for that executable.
 */
package org.jetbrains.plugins.ruby.version.management.rbenv;

import com.google.common.annotations.VisibleForTesting;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.ProjectJdkTable;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.startup.StartupManager;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileEvent;
import com.intellij.openapi.vfs.VirtualFileListener;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemManager;
import org.jetbrains.plugins.ruby.gem.ui.RubySdkGemsetsSettings;
import org.jetbrains.plugins.ruby.remote.RubyRemoteInterpreterManager;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.run.RubyLocalRunner;
import org.jetbrains.plugins.ruby.version.management.RubySdkInfo;
import org.jetbrains.plugins.ruby.version.management.RubyVersionManagerSdkData;
import org.jetbrains.plugins.ruby.version.management.SdkRefresherBase;
import org.jetbrains.plugins.ruby.version.management.rbenv.gemsets.RbenvGemsetManager;

@VisibleForTesting
public final class RbenvSdkRefresher extends SdkRefresherBase {


  private static final Logger LOG = Logger.getInstance(RbenvSdkRefresher.class);
  /**
   * Legacy name, consulted in a content root only when that root has no .ruby-version file.
   */
  private static final String OLD_VERSION_FILE = ".rbenv-version";
  private static final String VERSION_FILE = ".ruby-version";

  /**
   * Built from the JVM file.encoding property and shared by every getLocalVersion call.
   */
  private static final CharsetDecoder DECODER = Charset.forName(System.getProperty("file.encoding")).newDecoder();

  /**
   * Caches the computed rbenv root per version manager path. A failed lookup is stored as an empty
   * string, so the external command is not run again for that path.
   */
  private static final Map<Path, String> ROOTS_MAP = ContainerUtil.newConcurrentMap();

  @Override
  protected void doAdditionalInitialization() {
    // Each child directory of an installation root is one installed Ruby version; its gemsets
    // directory, if any, is put under watch.
    getInstallationsRoots()
      .stream()
      .flatMap(it -> Stream.of(it.getChildren()))
      .filter(it -> it.isDirectory())
      .forEach(it -> addGemsetsToWatchRoots(it));
  }

  @Override
  public @NotNull
  RbenvVersionManagerHandler getVersionManagerHandler() {
    return RbenvVersionManagerHandler.getInstance();
  }

  private void addGemsetsToWatchRoots(@NotNull VirtualFile rubyHome) {

    final VirtualFile gemsetsDirectory = rubyHome.findChild("gemsets");
    // Only an existing directory is watched; a plain file named gemsets is ignored.
    if (gemsetsDirectory != null && gemsetsDirectory.isDirectory()) {
      addRootToWatch(gemsetsDirectory);
      return;
    }

    LOG.debug("No gemset directory for " + rubyHome);
  }

  @Override
  protected @NotNull List<String> getPossibleVersionManagersPaths() {
    return RbenvVersionManagerHandler.POSSIBLE_RBENV_PATHS;
  }

  @Override
  protected @NotNull Stream<? extends RubySdkInfo> getSdkInfosForInterpreterHome(@NotNull String versionManagerPathName,
                                                                                @NotNull VirtualFile interpreterHome) {
    LOG.debug("Processing potential home " + interpreterHome);

    // The plain interpreter, with a null gemset, is always the first element.
    Stream<RubySdkInfo> result = Stream.of(new RubySdkInfo(versionManagerPathName, interpreterHome, null));
    final VirtualFile gemsetsDir = interpreterHome.findChild("gemsets");
    if (gemsetsDir != null) {
      myLog.debug("Got a gemset directory: " + gemsetsDir);
      // Each non-ignored subdirectory becomes a gemset SDK info named after it. For example, a
      // home with gemsets/web and gemsets/cli yields three infos in total.
      result = Stream.concat(result, Stream.of(gemsetsDir.getChildren())
                                          .filter(it -> it.isDirectory() && !FileTypeManager.getInstance().isFileIgnored(it))
                                          .map(it -> {
                                            myLog.debug("Found gemset: " + it);
                                            return new RubySdkInfo(versionManagerPathName, interpreterHome, it.getName());
                                          }));
    }
    return result;
  }

  @Override
  protected void runPostCreateSdkAction(@NotNull RubySdkInfo sdkInfo) {
    // Only non-gemset SDKs add their interpreter home as a non-recursive watch root; the gemsets
    // directory is watched in both cases.
    if (!RbenvGemsetManager.isGemsetSdk(sdkInfo)) {
      LocalFileSystem.getInstance().addRootToWatch(sdkInfo.getInterpreterHome().getPath(), false);
    }
    addGemsetsToWatchRoots(sdkInfo.getInterpreterHome());
  }

  @Override
  public @Nullable String suggestSdkName(@NotNull String executablePath,
                                         @NotNull String sdkHomePath,
                                         @NotNull RubyVersionManagerSdkData versionManagerSdkAdditionalData) {
    final String baseName = super.suggestSdkName(executablePath, sdkHomePath, versionManagerSdkAdditionalData);
    if (baseName == null) {
      return null;
    }

    // The cast requires callers to pass RbenvSdkData; any other subtype throws ClassCastException.
    final String gemset = ((RbenvSdkData)versionManagerSdkAdditionalData).getGemsetName();

    if (gemset == null || StringUtil.isEmpty(gemset)) {
      return baseName;
    }

    // For example, base name "ruby-2.7.1" with gemset "web" gives "ruby-2.7.1 [web]".
    return baseName + " [" + gemset + ']';
  }

  @Override
  public void onProjectOpened(@NotNull Project project) {
    RbenvGemsetManager.RBENV_PLUGIN_INSTALLED.drop();
    final LocalVersionWatcher watcher = new LocalVersionWatcher(project);
    // The project is the parent disposable, so the listener is removed when the project closes.
    VirtualFileManager.getInstance().addVirtualFileListener(watcher, project);
    ApplicationManager.getApplication().invokeLater(() -> {
      applyLocalVersionToProject(project);
      // Per-module gemset work waits until the project is initialized, while the local version is
      // applied as soon as the deferred task runs.
      StartupManager.getInstance(project).runWhenProjectIsInitialized(() -> {
        for (Module module : RModuleUtil.getInstance().getAllModulesWithRubySupport(project)) {
          RbenvGemsetManager.excludeLocalGemsets(module);
          final RbenvGemsetsConfigFileListener gemsetsListener = new RbenvGemsetsConfigFileListener(module);
          VirtualFileManager.getInstance().addVirtualFileListener(gemsetsListener, project);
        }
      });
    });


  }

  @SuppressWarnings("WeakerAccess")
  private final class LocalVersionWatcher implements VirtualFileListener {

    final @NotNull Project myProject;

    private LocalVersionWatcher(@NotNull Project project) {
      myProject = project;
    }

    @Override
    public void fileCreated(@NotNull VirtualFileEvent event) {
      updateSelectedSdkIfNeeded(event.getFile());
    }

    @Override
    public void contentsChanged(@NotNull VirtualFileEvent event) {
      updateSelectedSdkIfNeeded(event.getFile());
    }


    private void updateSelectedSdkIfNeeded(@NotNull VirtualFile file) {
      if (file.isDirectory()) {
        return;
      }
      // Only the two version file names trigger an update; any other file is ignored.
      if (!(OLD_VERSION_FILE.equals(file.getName())) && !VERSION_FILE.equals(file.getName())) {
        return;
      }
      LOG.debug("It looks like " + file.getName() + " (" + file.getPath() +
                ") has been changed (or created), let's update sdk for the project (" + myProject + ")");
      applyLocalVersionToProject(myProject);
    }
  }


  @SuppressWarnings("WeakerAccess")
  private void applyLocalVersionToProject(@NotNull Project project) {
    // No root for rbenv, so it is impossible to find any Ruby
      if (getInstallationsRoots().isEmpty()) {
        return;
      }

      // Nothing to update when the project has no Ruby modules or no SDK infos are known; the
      // infos are fetched once and reused for every module.
      final Module[] modules = RModuleUtil.getInstance().getAllModulesWithRubySupport(project);
      if (modules.length == 0) {
        return;
      }
      final Set<? extends RubySdkInfo> sdkInfos = getSdkInfos();
      if (sdkInfos.isEmpty()) {
        return;
      }

      for (Module module : modules) {
        final Sdk sdk = RModuleUtil.getInstance().findRubySdkForModule(module);
        // Modules on a remote SDK keep their SDK whatever the local version file says.
        if (RubyRemoteInterpreterManager.getInstance().isRemoteSdk(sdk)) {
          LOG.debug(module.getName() + " configured to use remote sdk thus let's ignore rbenv config");
          continue;
        }
        // Modules without a version file in any content root are left unchanged.
        final VirtualFile file = getRbenvLocal(module);
        if (file != null) {
          LOG.debug("Local rbenv version config found " + file + " for " + module.getName());
          final String version = getLocalVersion(file);
          if (StringUtil.isEmpty(version)) {
            LOG.debug("no version specified");
            continue;
          }
          // A version naming a Ruby that rbenv has not installed is only logged; the module keeps
          // its current SDK.
          final VirtualFile rubyExecutable = findRubyExecutable(sdkInfos, version);
          if (rubyExecutable == null) {
            LOG.warn("Unable to find rbenv sdk for >" + version + "<");
            continue;
          }

          final Sdk sdkForExecutable = findSuitableSdk(rubyExecutable);
          if (sdkForExecutable != null) {
            // Gems are loaded for the new SDK only when the module's SDK was actually changed.
            if (RModuleUtil.getInstance().changeModuleSdk(sdkForExecutable, module)) {
              LOG.debug("Sdk for " + module.getName() + " changed to " + sdkForExecutable.getName());
              GemManager.addGemsForSdk(sdkForExecutable);
            }
            else {
              LOG.warn("Unable to change sdk for " + module.getName());
            }
          }
          else {
            LOG.warn("unable to find sdk for " + rubyExecutable);
          }
        }
      }
  }

  private static @Nullable VirtualFile findRubyExecutable(@NotNull Collection<? extends RubySdkInfo> sdkInfos,
                                                          @NotNull String version) {

    // Matching is a suffix test on the home path. For example, version "2.7.1" matches
    // ".../versions/2.7.1" but also ".../versions/jruby-2.7.1". The first match in the set's
    // iteration order wins, and infos without an executable are skipped.
    for (RubySdkInfo sdkInfo : sdkInfos) {
      final VirtualFile virtualFile = sdkInfo.getInterpreterHome();
      if (virtualFile.getPath().endsWith(version)) {
        final VirtualFile rubyExecutable = sdkInfo.getRubyExecutable();
        if (rubyExecutable != null) {
          return rubyExecutable;
        }
      }
    }

    return null;
  }

  private static @Nullable Sdk findSuitableSdk(@NotNull VirtualFile rubyExecutable) {
    final Sdk[] jdks = ProjectJdkTable.getInstance().getAllJdks();
    for (Sdk jdk : jdks) {
      final VirtualFile jdkHome = jdk.getHomeDirectory();
      // The SDK's home directory is compared with the executable file itself, and only SDKs
      // accepted by RbenvGemsetManager.isRootRbenvSdk qualify.
      if (jdkHome != null && jdkHome.equals(rubyExecutable) && RbenvGemsetManager.isRootRbenvSdk(jdk)) {
        return jdk;
      }
    }

    return null;
  }


  // Looks for a .ruby-version file in the content roots, falling back to the legacy .rbenv-version
  private static @Nullable VirtualFile getRbenvLocal(@NotNull Module module) {
    // Content roots are checked in order and the first root holding either file wins. A legacy
    // file in the first root therefore beats a .ruby-version file in a later root.
    for (VirtualFile root : ModuleRootManager.getInstance(module).getContentRoots()) {
      if (root != null) {
        final VirtualFile versionFile = root.findFileByRelativePath(VERSION_FILE);
        if (versionFile != null) {
          return versionFile;
        }
        else {
          final VirtualFile oldVersionFile = root.findFileByRelativePath(OLD_VERSION_FILE);
          if (oldVersionFile != null) {
            return oldVersionFile;
          }
        }
      }
    }

    return null;
  }

  private static @Nullable String getLocalVersion(@NotNull VirtualFile versionFile) {

    try {
      final byte[] buffer = new byte[1024];
      final ByteBuffer byteBuffer = ByteBuffer.allocate(buffer.length);
      // The StringBuilder is sized from the file length, which only sets its initial capacity.
      final StringBuilder builder = new StringBuilder((int)versionFile.getLength());

      final InputStream inputStream = versionFile.getInputStream();

      // Reads in chunks of up to 1024 bytes while the stream reports available bytes, decoding
      // each chunk separately.
      while (inputStream.available() > 0) {
        final int numReadBytes = inputStream.read(buffer);
        byteBuffer.clear();
        byteBuffer.put(buffer, 0, numReadBytes);
        byteBuffer.flip();
        builder.append(DECODER.decode(byteBuffer));
      }

      inputStream.close();

      // Trimming drops the trailing newline, so "2.7.1\n" becomes "2.7.1". An empty file yields
      // "", which the caller treats like a null result.
      return builder.toString().trim();
    }
    catch (IOException e) {
      LOG.warn("Unable to read version file - " + versionFile, e);
      return null;
    }
  }

  /**
   * One instance is registered per Ruby module. It refreshes that module's rbenv gemset list when
   * a gemset config file is created or changed.
   */
  private static class RbenvGemsetsConfigFileListener implements VirtualFileListener {

    private final Module myModule;

    RbenvGemsetsConfigFileListener(@NotNull Module module) {
      myModule = module;
    }

    @Override
    public void fileCreated(@NotNull VirtualFileEvent event) {
      applyGemsetConfigChanged(event);
    }

    @Override
    public void contentsChanged(@NotNull VirtualFileEvent event) {
      applyGemsetConfigChanged(event);
    }

    private void applyGemsetConfigChanged(@NotNull VirtualFileEvent event) {
      if (event.getRequestor() == RbenvGemsetManager.RBENV_GEMSETS_CONFIG_REQUESTOR) {
        // It's our event - skip
        return;
      }

      // Without a Ruby SDK there is no home path to key the gemsets by, so the event is dropped.
      final Sdk sdk = RModuleUtil.getInstance().findRubySdkForModule(myModule);

      if (sdk == null) {
        return;
      }

      if (RbenvGemsetManager.isRbenvGemsetConfig(myModule, event.getFile())) {
        // Gemsets are recomputed through the rbenv command line and stored under the SDK home path
        // in the module's gemset map. The map is saved back before the module libraries are
        // updated.
        final Collection<String> gemsets = RbenvGemsetManager.getCommandLineRbenvGemsets(myModule, sdk);
        final MultiMap<String, String> map = RubySdkGemsetsSettings.getInstance().getOrCreateModuleSdkGemsetsMap(myModule);
        map.put(sdk.getHomePath(), gemsets);
        RubySdkGemsetsSettings.getInstance().putModuleSdkGemsetsMap(myModule, map);
        RbenvGemsetManager.updateLibraries(sdk, myModule);
      }
    }
  }


  @Override
  protected @NotNull List<String> getInstallationsRootsPathNames() {
    myLog.debug("Seeking for installation root");

    // A null version manager path gives a null root, leading to an empty list. Otherwise the root
    // is taken from the cache, and computed through a local runner only on the first request for
    // that path.
    final String rbenvRoot = ObjectUtils.doIfNotNull(
      getVersionManagerPath(),
      versionManagerPath -> ROOTS_MAP.computeIfAbsent(
        versionManagerPath,
        it -> StringUtil.notNullize(RbenvVersionManagerHandler.computeRootFor(it.toString(), RubyLocalRunner.getRunner(null)))));

    if (rbenvRoot == null || rbenvRoot.isEmpty()) {
      myLog.debug("Could not find rbenv root");
      return Collections.emptyList();
    }
    else {
      myLog.debug("Found root at " + rbenvRoot);
      // For example, a root of "/opt/rbenv" gives the single installation root
      // "/opt/rbenv/versions".
      return Collections.singletonList(Paths.get(rbenvRoot).resolve("versions").toString());
    }
  }

}
