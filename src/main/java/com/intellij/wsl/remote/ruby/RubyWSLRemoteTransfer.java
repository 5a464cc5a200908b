package com.intellij.wsl.remote.ruby;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.execution.util.ExecUtil;
import com.intellij.execution.wsl.WSLDistribution;
import com.intellij.execution.wsl.WSLUtil;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.remote.RemoteSdkException;
import com.intellij.util.PathMappingSettings;
import com.intellij.wsl.WSLCredentialsHolder;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.remote.RubyRemoteSdkAdditionalData;
import org.jetbrains.plugins.ruby.remote.RubyRemoteSdkTransfer;

/**
 * Copies the gems of a WSL interpreter to their local copies. The distribution sees the local
 * disks, so each remote gems folder is copied by a cp run inside the distribution into the
 * distribution's path of the local folder, with the files' times: a file that an earlier copy
 * left there unchanged is not copied again (a remote folder that is not there leaves its copy
 * as it is). The helpers need no upload: the runner maps their local folders into the distribution.
 */
public class RubyWSLRemoteTransfer implements RubyRemoteSdkTransfer {
  @Nullable private final Project myProject;
  @NotNull private final WSLDistribution myDistribution;

  /**
   * Fails here when the stored id names no installed distribution, so copy never runs without one.
   */
  public RubyWSLRemoteTransfer(@Nullable Project project, @NotNull RubyRemoteSdkAdditionalData data) throws ConfigurationException {
    final String distributionId = WSLCredentialsHolder.get(data).getDistributionId();
    final WSLDistribution distribution = WSLUtil.getDistributionById(distributionId);
    if (distribution == null) {
      throw new ConfigurationException("Cannot find WSL distribution by id: " + distributionId);
    }
    myProject = project;
    myDistribution = distribution;
  }

  @Override
  public void updateLocalGemsCopy(@NotNull Sdk sdk,
                                  @NotNull List<PathMappingSettings.PathMapping> customMapping,
                                  @NotNull ProgressIndicator indicator) throws RemoteSdkException {
    for (PathMappingSettings.PathMapping mapping : customMapping) {
      // Cancellation is checked only between folders. A cp that is already running is not
      // interrupted.
      indicator.checkCanceled();
      indicator.setText2(mapping.getRemoteRoot());
      // A relative local root is resolved against the IDE's working directory before it is mapped.
      copy(mapping.getRemoteRoot(), new File(mapping.getLocalRoot()).getAbsoluteFile());
    }
  }

  private void copy(@NotNull String remoteRoot, @NotNull File localRoot) throws RemoteSdkException {
    final String localRootInDistribution = myDistribution.getWslPath(localRoot.getPath());
    // Null when the local path has no counterpart inside the distribution.
    if (localRootInDistribution == null) {
      throw new RemoteSdkException("Cannot map " + localRoot + " into " + myDistribution);
    }
    try {
      // Created first so cp has a target directory even on the first copy.
      FileUtils.forceMkdir(localRoot);
      // a gems folder that the distribution does not have is not copied
      final GeneralCommandLine test = myDistribution.patchCommandLine(new GeneralCommandLine("test", "-d", remoteRoot), myProject, null, false);
      if (ExecUtil.execAndGetOutput(test).getExitCode() != 0) return;
      final GeneralCommandLine commandLine =
        myDistribution.patchCommandLine(new GeneralCommandLine("cp", "-R", "-u", "--preserve=timestamps", remoteRoot + "/.", localRootInDistribution), myProject, null, false);
      final ProcessOutput output = ExecUtil.execAndGetOutput(commandLine);
      if (output.getExitCode() != 0) {
        // cp's stderr goes into the message so the user sees why the copy failed.
        throw new RemoteSdkException("Can't copy gems from " + remoteRoot + ": " + output.getStderr());
      }
    }
    catch (IOException | ExecutionException e) {
      throw new RemoteSdkException("Can't copy gems from " + remoteRoot, e);
    }
  }
}
