// Stand-in for the host platform's com.intellij.ssh.RSyncUtil.
package com.intellij.ssh;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.PathEnvironmentVariableUtil;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.execution.util.ExecUtil;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.remote.RemoteCredentials;
import com.intellij.util.PathMappingSettings;

import java.util.List;

/** Copies folders to and from remote hosts with rsync over ssh. */
public final class RSyncUtil {
  private RSyncUtil() {
  }

  public static boolean canUseRSync() {
    return PathEnvironmentVariableUtil.findInPath("rsync") != null && PathEnvironmentVariableUtil.findInPath("ssh") != null;
  }

  public static void uploadWithRSync(String localPath, String remotePath, RemoteCredentials credentials, ProgressIndicator indicator)
    throws ExecutionException {
    run(localPath.endsWith("/") ? localPath : localPath + "/", destination(credentials) + ":" + remotePath, credentials);
  }

  public static void downloadWithRSync(String remotePath, String localPath, RemoteCredentials credentials, ProgressIndicator indicator)
    throws ExecutionException {
    run(destination(credentials) + ":" + (remotePath.endsWith("/") ? remotePath : remotePath + "/"), localPath, credentials);
  }

  /** Downloads each mapping's remote folder into its local one. */
  public static void download(List<PathMappingSettings.PathMapping> pathMappings, RemoteCredentials credentials, ProgressIndicator indicator)
    throws ExecutionException {
    for (PathMappingSettings.PathMapping mapping : pathMappings) {
      downloadWithRSync(mapping.getRemoteRoot(), mapping.getLocalRoot(), credentials, indicator);
    }
  }

  private static String destination(RemoteCredentials credentials) {
    return (credentials.getUserName() == null ? "" : credentials.getUserName() + "@") + credentials.getHost();
  }

  private static void run(String from, String to, RemoteCredentials credentials) throws ExecutionException {
    String ssh = "ssh -p " + credentials.getPort() + (credentials.getPrivateKeyFile() == null ? "" : " -i " + credentials.getPrivateKeyFile());
    ProcessOutput output = ExecUtil.execAndGetOutput(new GeneralCommandLine("rsync", "-rlt", "-e", ssh, from, to));
    if (output.getExitCode() != 0) throw new ExecutionException("rsync failed: " + output.getStderr());
  }
}
