/*
 * Recognizes Docker-based Ruby SDKs by the class of their remote connection type. It also clears a
 * Rails server pid file in a project directory.
 */
package com.intellij.docker.remote.ruby;

import com.intellij.docker.remote.DockerCredentialsType;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkAdditionalData;
import com.intellij.openapi.util.io.FileUtil;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.remote.RubyRemoteSdkAdditionalData;

public class RubyDockerUtil {
  /**
   * Resolves to tmp/pids/server.pid with the platform's separator and a leading separator, so it
   * is appended directly to a project path.
   */
  public static final String SERVER_PID_RELATIVE_PATH =
    File.separator + "tmp" + File.separator + "pids" + File.separator + "server.pid";

  public static boolean isRubyDockerSDK(@Nullable Sdk sdk) {
    if (sdk != null) {
      SdkAdditionalData sdkAdditionalData = sdk.getSdkAdditionalData();
      return isRubyDockerSdkAdditionalData(sdkAdditionalData);
    }
    return false;
  }

  public static boolean isRubyDockerSdkAdditionalData(@Nullable SdkAdditionalData sdkAdditionalData) {
    return matchesSdkAdditionalDataCredentialType(sdkAdditionalData, DockerCredentialsType.class);
  }

  /**
   * Uses exact class equality, so a subclass of the given class does not match; null or non-remote
   * data gives false because instanceof fails.
   */
  public static boolean matchesSdkAdditionalDataCredentialType(SdkAdditionalData sdkAdditionalData, Class credentialsTypeClass) {
    if (sdkAdditionalData instanceof RubyRemoteSdkAdditionalData) {
      return ((RubyRemoteSdkAdditionalData)sdkAdditionalData).getRemoteConnectionType().getClass().equals(credentialsTypeClass);
    }
    return false;
  }

  public static void prepareRailsProjectToStart(@NotNull String projectPath) {
    // The delete is asynchronous, so the file may still exist when this method returns.
    FileUtil.asyncDelete(new File(projectPath + SERVER_PID_RELATIVE_PATH));
  }
}
