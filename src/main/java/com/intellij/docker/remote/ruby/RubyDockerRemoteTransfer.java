/*
 * Downloads Ruby SDK stub directories from a Docker image into local folders, so the IDE has a
 * local copy of the remote gems. updateLocalGemsCopy builds one application runtime from the
 * connection data's image and account. It then passes a download action to
 * processPathMappingWithProgress, which walks the path mappings, keeps only those whose local root
 * lies under a ruby_stubs directory, runs the action and advances the progress fraction. The
 * connection data field is set only by the two-argument constructor, and both
 * getApplicationRuntime and getMachineName read it, so they rely on an instance made through that
 * constructor.
 */
package com.intellij.docker.remote.ruby;

import com.intellij.docker.remote.DockerContainerSettings;
import com.intellij.docker.remote.DockerProcessUtil;
import com.intellij.docker.remote.run.runtime.DockerUtil;
import com.intellij.docker.remote.run.runtime.RemoteDockerApplicationRuntime;
import com.intellij.docker.remote.run.runtime.RemoteDockerRuntime;
import com.intellij.docker.remote.run.runtime.WrappedNotFoundException;
import com.intellij.execution.ExecutionException;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.remote.RemoteSdkException;
import com.intellij.remoteServer.util.ServerRuntimeException;
import com.intellij.util.PathMappingSettings;
import com.jetbrains.plugins.remotesdk.RemoteTransfer;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.remote.RubyHelpersTransferConfig;
import org.jetbrains.plugins.ruby.remote.RubyRemoteSdkTransfer;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkUtil;

public class RubyDockerRemoteTransfer extends RemoteTransfer implements RubyRemoteSdkTransfer {
  private static final Logger LOG = Logger.getInstance(RubyDockerRemoteTransfer.class);
  /**
   * Supplies the image name and Docker account; assigned only in the two-argument constructor.
   */
  private RubyDockerProcessConnectionData myDockerProcessConnectionData;

  protected RubyDockerRemoteTransfer(@Nullable Project project,
                                     @Nullable Component component,
                                     @NotNull HelpersTransferConfig helpersTransferConfig) {
    super(project, component, helpersTransferConfig);
    // Marks the transfer task as non-modal, as the other constructor also does.
    setTransferTaskModal(false);
  }

  protected RubyDockerRemoteTransfer(@Nullable Project project, RubyDockerProcessConnectionData dockerProcessConnectionData) {
    // No UI component is attached, and the helpers config is built with a null argument.
    super(project, null, new RubyHelpersTransferConfig(null));
    myDockerProcessConnectionData = dockerProcessConnectionData;
    setTransferTaskModal(false);
  }

  @Override
  public void updateLocalGemsCopy(@NotNull final Sdk sdk,
                                  @NotNull final List<PathMappingSettings.PathMapping> pathMappings,
                                  @NotNull final ProgressIndicator indicator) throws RemoteSdkException, InterruptedException {
    // Created once before the loop and reused for every mapping, rather than rebuilt per
    // directory.
    final RemoteDockerApplicationRuntime applicationRuntime = getApplicationRuntime();

    processPathMappingWithProgress(sdk, pathMappings, indicator, mapping -> {
      try {
        // The image name from getMachineName is passed as the machine name for the download.
        applicationRuntime.downloadDirectory(mapping.getRemoteRoot(), new File(mapping.getLocalRoot()), null, getMachineName());
      }
      catch (IOException | RemoteSdkException e) {
        // Failures are only logged, so one bad directory does not stop the remaining mappings.
        LOG.warn(e);
      }
      catch (ServerRuntimeException e) {
        // A server error saying the file could not be found is silently skipped; any other server
        // error is logged.
        if (!e.getMessage().contains("Could not find the file")) {
          LOG.warn(e);
        }
      }
    });
  }

  /**
   * Before each mapping it throws InterruptedException if the indicator is cancelled or the SDK is
   * disposed, so cancellation takes effect between directories, not in the middle of a download.
   */
  protected void processPathMappingWithProgress(@NotNull Sdk sdk,
                                                @NotNull List<PathMappingSettings.PathMapping> pathMappings,
                                                @NotNull ProgressIndicator indicator,
                                                @NotNull CopyMappingAction copyPathMapping) throws InterruptedException, RemoteSdkException {

    indicator.setIndeterminate(false);
    int done = 0;
    for (PathMappingSettings.PathMapping mapping : pathMappings) {
      if (indicator.isCanceled() || RubySdkUtil.isRubySdkDisposed(sdk)) throw new InterruptedException();
      // Non-stub mappings are skipped but still count in the divisor below, so with 4 mappings of
      // which 2 are stubs the bar ends at 2 / 4 = 0.5.
      if (!isRubyStubsDirectory(mapping.getLocalRoot())) continue;
      try {
        indicator.setText2(RubyDockerBundle.message("ruby.docker.sdk.downloading", mapping.getRemoteRoot()));
        copyPathMapping.processPathMapping(mapping);
        done++;
        // The fraction rises only after a successful copy; a mapping that throws
        // WrappedNotFoundException does not advance it.
        indicator.setFraction((double)done / pathMappings.size());
      }
      catch (WrappedNotFoundException e) {
        // a mapping that is not found is skipped
      }
      catch (RuntimeException e) {
        // A runtime exception caused by an interruption is swallowed and the loop goes on to the
        // next mapping; any other runtime exception propagates.
        if (!(e.getCause() instanceof InterruptedException)) throw e;
      }
      catch (ServerRuntimeException | IOException | ExecutionException e) {
        // Checked failures are converted to RemoteSdkException, which ends the whole loop.
        throw DockerUtil.propagateRemoteSdkException(e);
      }
    }
  }

  private static boolean isRubyStubsDirectory(@Nullable String path) {
    if (path == null) return false;
    // Backslashes are normalized first, so Windows paths match too; the slashes on both sides mean
    // a path ending in "/ruby_stubs" without a trailing slash does not match.
    return FileUtil.toSystemIndependentName(path).contains("/ruby_stubs/");
  }

  @NotNull
  protected RemoteDockerApplicationRuntime getApplicationRuntime() throws RemoteSdkException {
    final Project project = getProject();
    final DockerContainerSettings containerSettings = project != null ? DockerContainerSettings.defaultSettings(project) : null;
    final RubyDockerAgentDeploymentConfigImpl config =
      new RubyDockerAgentDeploymentConfigImpl(myDockerProcessConnectionData.getImage(),
                                              DockerProcessUtil.setupVolumesBinds(null, containerSettings).build());
    final RemoteDockerApplicationRuntime applicationRuntime;
    try {
      final RemoteDockerRuntime dockerRuntime = RemoteDockerRuntime.create(myDockerProcessConnectionData.getAccount(), getProject());
      applicationRuntime = RemoteDockerApplicationRuntime.create(dockerRuntime, config);
    }
    catch (ServerRuntimeException e) {
      // Creation failures reach callers as RemoteSdkException, the type declared by this method.
      throw DockerUtil.propagateRemoteSdkException(e);
    }
    return applicationRuntime;
  }

  @Nullable
  protected String getMachineName() throws RemoteSdkException {
    return myDockerProcessConnectionData.getImage();
  }

  @FunctionalInterface
  public interface CopyMappingAction {
    void processPathMapping(@NotNull PathMappingSettings.PathMapping pathMapping) throws ServerRuntimeException, IOException, ExecutionException;
  }
}
