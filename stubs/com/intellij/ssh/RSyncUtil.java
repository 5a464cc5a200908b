// Stand-in for the host platform's com.intellij.ssh.RSyncUtil. No SSH host is reached: the stand-in host's SSH host is this machine, so rsync copies between local folders.
package com.intellij.ssh;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.PathEnvironmentVariableUtil;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.execution.util.ExecUtil;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.remote.RemoteCredentials;
import com.intellij.util.PathMappingSettings;

import java.io.File;
import java.util.List;

/** Copies folders to and from remote hosts with rsync; the host is this machine, so rsync copies locally. */
public final class RSyncUtil {
  private RSyncUtil() {
  }

  public static boolean canUseRSync() {
    return PathEnvironmentVariableUtil.findInPath("rsync") != null;
  }

  public static void uploadWithRSync(String localPath, String remotePath, RemoteCredentials credentials, ProgressIndicator indicator)
    throws ExecutionException {
    // Credentials and indicator are ignored and the copy stays local, unlike the platform, which
    // copies over SSH.
    run(localPath.endsWith("/") ? localPath : localPath + "/", remotePath);
  }

  public static void downloadWithRSync(String remotePath, String localPath, RemoteCredentials credentials, ProgressIndicator indicator)
    throws ExecutionException {
    run(remotePath.endsWith("/") ? remotePath : remotePath + "/", localPath);
  }

  /** Downloads each mapping's remote folder into its local one. */
  public static void download(List<PathMappingSettings.PathMapping> pathMappings, RemoteCredentials credentials, ProgressIndicator indicator)
    throws ExecutionException {
    for (PathMappingSettings.PathMapping mapping : pathMappings) {
      downloadWithRSync(mapping.getRemoteRoot(), mapping.getLocalRoot(), credentials, indicator);
    }
  }

  /** Copies a folder's content into another, made with its parents where missing; a folder that is not there has nothing to copy. */
  private static void run(String from, String to) throws ExecutionException {
    if (!new File(from).isDirectory()) return;
    ProcessOutput output = ExecUtil.execAndGetOutput(new GeneralCommandLine("rsync", "-rlt", "--mkpath", from, to));
    if (output.getExitCode() != 0) throw new ExecutionException("rsync failed: " + output.getStderr());
  }
}
