/*
 * Sets up a remote Ruby SDK so the IDE can work with a local copy of its gems. initSdk runs the
 * base setup, then pairs each remote gem root with a folder under the local gems root. The remote
 * roots are the parent of the default gem box path plus the reported gem paths. It stores these
 * mappings and the local gem URLs on the SDK's remote data, maps the gems bin directory and shell
 * paths, and adds load path mappings. Only then does it sync helpers and the gem copy. Subclasses
 * supply the transport that moves files between hosts.
 */
package org.jetbrains.plugins.ruby.remote;

import com.google.common.collect.Lists;
import com.intellij.execution.ExecutionException;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.remote.RemoteFile;
import com.intellij.util.PathMappingSettings;
import com.intellij.util.containers.ContainerUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.RubyGemsEnvironment;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkAdditionalData;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkConfigurationException;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkConfigurator;
import org.jetbrains.plugins.ruby.ruby.sdk.implementation.RubyImplementationHandler;
import org.jetbrains.plugins.ruby.utils.VirtualFileUtil;

public abstract class RubyRemoteSdkConfigurator extends RubySdkConfigurator {
  private static final Logger LOG = Logger.getInstance(RubyRemoteSdkConfigurator.class);

  /**
   * Subclasses return the transport used to copy files between the local and remote host; building
   * it may fail or be interrupted.
   */
  public abstract RubyRemoteSdkTransfer buildRemoteTransfer(@Nullable Project project,
                                                            @NotNull RubyRemoteSdkAdditionalData sdkAdditionalData)
    throws ExecutionException, InterruptedException;

  @Override
  public void initSdk(@NotNull Sdk sdk) throws RubySdkConfigurationException {
    LOG.info("initializing " + sdk);
    // The base setup runs first because the steps below read gem paths and the implementation
    // handler from the SDK. The cast after it expects remote additional data and throws
    // ClassCastException for any other kind.
    super.initSdk(sdk);
    RubyRemoteSdkAdditionalData remoteSdkData = (RubyRemoteSdkAdditionalData)sdk.getSdkAdditionalData();
    assert remoteSdkData != null;

    String localGemsRootPath = RubyRemoteSdkAdditionalData.getLocalGemsRootPath(sdk);

    // A linked set keeps insertion order and drops duplicates, so the default gem box parent comes
    // first and a gem path equal to it is mapped only once.
    Set<String> remoteRootPaths = ContainerUtil.newLinkedHashSet(
      FileUtil.toSystemIndependentName(new File(RubyImplementationHandler.notNullFrom(sdk).getDefaultGemBoxPath()).getParent()));
    remoteRootPaths.addAll(RubyGemsEnvironment.getGemPaths(sdk));

    PathMappingSettings mappingSettings = createMappingSettings(localGemsRootPath, remoteRootPaths);
    remoteSdkData.setGemsMappings(mappingSettings);
    remoteSdkData.setGemsRootUrls(createGemsRootList(localGemsRootPath, remoteRootPaths));

    // The bin directory and shell paths go into the general path mappings, not into the gems
    // mappings stored above.
    mapGemsBinDirectory(sdk, localGemsRootPath);
    addShellPathToPathMappings(sdk, localGemsRootPath);
    RubySdkAdditionalData.addLoadPathMappings(sdk);

    // Runs only after every mapping above has been stored on the SDK data.
    synchronizeFilesBetweenLocalAndRemoteHost(sdk);
  }

  protected void synchronizeFilesBetweenLocalAndRemoteHost(@NotNull Sdk sdk) {
    RubyRemoteInterpreterManager.getInstance().updateHelpers(sdk);
    // The third argument is true outside unit test mode and false inside it.
    RubyRemoteInterpreterManager.getInstance().updateGemsCopy(sdk, null, !ApplicationManager.getApplication().isUnitTestMode());
  }

  /**
   * For each remote root, maps the four fixed subfolders to the same subfolders in that root's
   * local copy. Example: local root /l and remote root /usr/lib/ruby give /l/usr/lib/ruby/gems
   * mapped to /usr/lib/ruby/gems.
   */
  private PathMappingSettings createMappingSettings(String localGemsRootPath, Set<String> remoteGemsRoots) {
    PathMappingSettings result = new PathMappingSettings();
    for (String remoteRootPath : remoteGemsRoots) {
      String localRootPath = getLocalGemPath(localGemsRootPath, remoteRootPath);
      addMapping(result, remoteRootPath, localRootPath, "bin", "gems", "specifications", "bundler");
    }
    return result;
  }

  /**
   * Adds two URLs per remote root, its gems folder and bundler/gems in the local copy. They follow
   * the set's order, so the first root's entries come first.
   */
  private List<String> createGemsRootList(String localGemsRootPath, Set<String> remoteRootPaths) {
    List<String> result = Lists.newArrayList();
    for (String remoteRootPath : remoteRootPaths) {
      String localRootPath = getLocalGemPath(localGemsRootPath, remoteRootPath);
      result.add(VirtualFileUtil.constructLocalUrl(localRootPath + "/" + "gems"));
      result.add(VirtualFileUtil.constructLocalUrl(localRootPath + '/' + "bundler" + "/" + "gems"));
    }
    return result;
  }

  /**
   * Adds path mappings from the remote shell paths reported by the gems environment
   * to the corresponding local paths under the given stubs root.
   * No path transformation is performed here.
   */
  protected void addShellPathToPathMappings(@NotNull Sdk sdk, @NotNull String localStubsPath)  {
    RubySdkAdditionalData sdkData = RubySdkAdditionalData.notNullFrom(sdk);
    // SDK data that is not remote has no remote mappings to extend, so the method does nothing.
    if (!(sdkData instanceof RubyRemoteSdkAdditionalData)) {
      return;
    }
    RubyRemoteSdkAdditionalData remoteData = (RubyRemoteSdkAdditionalData)sdkData;
    PathMappingSettings mappings = remoteData.getPathMappings();
    RubyGemsEnvironment environment = RubyGemsEnvironment.get(sdk);
    // Each shell path entry maps to the same path nested under the local stubs root, through
    // getLocalGemPath.
    for (String remoteShellPath : environment.getShellPath()) {
      String localShellPath = getLocalGemPath(localStubsPath, remoteShellPath);
      mappings.addMapping(localShellPath, remoteShellPath);
    }
  }

  protected void mapGemsBinDirectory(Sdk sdk, String localGemsRootPath) {
    RubyRemoteSdkAdditionalData remoteSdkData = (RubyRemoteSdkAdditionalData)sdk.getSdkAdditionalData();
    assert remoteSdkData != null;

    String gemsBinDirectory = RubyGemsEnvironment.getExecutableDirectory(sdk);
    // With no reported executable directory, setup stops with an unchecked exception before any
    // bin mapping is stored.
    if (gemsBinDirectory == null) {
      throw new RuntimeException("Could not find gems binaries directory");
    }

    String localGemsBinPath = getLocalGemPath(localGemsRootPath, gemsBinDirectory);
    LOG.info("localGemsBinPath=" + localGemsBinPath + ", remoteGemsBinPath=" + gemsBinDirectory);
    // The local path is stored before the directory is created. If creation fails, the stored
    // value stays but no mapping is added.
    remoteSdkData.setGemsBinDirectory(localGemsBinPath);
    try {
      VfsUtil.createDirectories(localGemsBinPath);
    }
    catch (IOException e) {
      String errorMessage = "Unable to create a local gems bin path: " + localGemsBinPath;
      LOG.error(errorMessage, e);
      throw new RuntimeException(errorMessage, e);
    }
    // Added last, and only once the local directory exists.
    remoteSdkData.getPathMappings().addMapping(localGemsBinPath, gemsBinDirectory);
  }

  @NotNull
  protected String getLocalGemPath(@NotNull String rootPath, @NotNull String remotePath) {
    return new File(rootPath, remotePath).toString();
  }

  private static void addMapping(@NotNull PathMappingSettings mappingSettings,
                                 @NotNull String remoteRootPath,
                                 @NotNull String localRootPath,
                                 @NotNull String... subDirs) {
    for (String subDir : subDirs) {
      // The local side is made absolute with java.io.File. The remote side is built with
      // RemoteFile instead, since it does not name a local file.
      String localPath = new File(localRootPath, subDir).getAbsolutePath();
      String remotePath = RemoteFile.createRemoteFile(remoteRootPath, subDir).getPath();
      LOG.info("localPath=" + localPath + ", remotePath=" + remotePath);
      mappingSettings.addMapping(localPath, remotePath);
    }
  }
}
