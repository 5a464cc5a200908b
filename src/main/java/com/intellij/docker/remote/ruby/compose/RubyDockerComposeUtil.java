package com.intellij.docker.remote.ruby.compose;

import com.intellij.docker.DockerSettings;
import com.intellij.docker.compose.configuration.beans.DockerComposeConfigurationParser;
import com.intellij.docker.compose.configuration.beans.common.DockerComposeConfiguration;
import com.intellij.docker.compose.configuration.beans.v2.DockerComposeConfigurationV2;
import com.intellij.docker.remote.DockerComposeCredentialsHolder;
import com.intellij.docker.remote.DockerComposeCredentialsType;
import com.intellij.docker.remote.ruby.RubyDockerUtil;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkAdditionalData;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remote.RemoteConnectionCredentialsWrapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.remote.RubyRemoteSdkAdditionalData;

/**
 * An util class responsible for ruby docker-compose relevant logic.
 */
public class RubyDockerComposeUtil {

  /**
   * Returns true if SDK is Ruby SDK on Docker-Compose container.
   */
  public static boolean isRubyDockerComposeSDK(@Nullable Sdk sdk) {
    if (sdk != null) {
      SdkAdditionalData sdkAdditionalData = sdk.getSdkAdditionalData();
      return isRubyDockerComposeSdkAdditionalData(sdkAdditionalData);
    }
    return false;
  }

  /**
   * Returns true if AdditionalData is AdditionalData for ruby docker-compose SDK.
   */
  public static boolean isRubyDockerComposeSdkAdditionalData(@Nullable SdkAdditionalData sdkAdditionalData) {
    return RubyDockerUtil.matchesSdkAdditionalDataCredentialType(sdkAdditionalData,
                                                                 DockerComposeCredentialsType.class);
  }

  /**
   * Returns docker-compose service name associated with a given {@code sdk}.
   */
  @Nullable
  public static String getServiceName(@NotNull Sdk sdk) {
    DockerComposeCredentialsHolder dockerComposeCredentialsHolder = getDockerComposeCredentialsHolder(sdk);
    if (dockerComposeCredentialsHolder == null) return null;
    String result = dockerComposeCredentialsHolder.getComposeServiceName();
    // An empty service name is reported as null, so callers need only a null check.
    if (StringUtil.isEmpty(result)) return null;
    return result;
  }

  /**
   * Returns {@link DockerComposeCredentialsHolder} associated with a given {@code sdk}.
   */
  @Nullable
  public static DockerComposeCredentialsHolder getDockerComposeCredentialsHolder(@NotNull Sdk sdk) {
    // Non-remote SDKs yield null rather than failing the cast below.
    if (!(sdk.getSdkAdditionalData() instanceof RubyRemoteSdkAdditionalData)) return null;
    RubyRemoteSdkAdditionalData sdkAdditionalData = (RubyRemoteSdkAdditionalData)sdk.getSdkAdditionalData();
    RemoteConnectionCredentialsWrapper credentialsWrapper = sdkAdditionalData.connectionCredentials();
    // The cast assumes the credentials are compose ones; a remote SDK of another credential type
    // would throw ClassCastException here.
    return (DockerComposeCredentialsHolder)credentialsWrapper.getCredentials();
  }

  /**
   * Returns docker-compose command with all docker-compose.yml configuration files specified.
   * Example:
   * [
   *   docker-compose
   *   -f
   *   /path-to-docker-compose.yml
   *   -f
   *   /path-to-override-docker-compose.yml
   * ]
   */
  @NotNull
  public static List<String> buildDockerComposeCommandPrefix(DockerComposeCredentialsHolder dockerComposeCredentialsHolder) {
    List<String> dockerComposePsArguments = new ArrayList<>();
    // The compose executable comes from global Docker settings, not from the SDK.
    dockerComposePsArguments.add(DockerSettings.getInstance().getDockerComposePath());
    // Each file keeps its listed order, since later files override earlier ones in docker-compose.
    for (String dockerComposeFilePath : dockerComposeCredentialsHolder.getComposeFilePaths()) {
      dockerComposePsArguments.add("-f");
      dockerComposePsArguments.add(dockerComposeFilePath);
    }
    return dockerComposePsArguments;
  }

  /**
   * Returns version of docker-compose.yml configuration file from a given {@link DockerComposeConfiguration}.
   * Example:
   * services:
   *   web:
   *     image: "node:12.18.1-alpine"
   *     user: "node"
   *     working_dir: /home/node/app
   *     environment:
   *       - NODE_ENV=production
   *     volumes:
   *       - ./:/home/node/app
   *     ports:
   *       - 127.0.0.1:9201:9229
   *
   * If configuration starts like that, the method returns {@code null}.
   *
   * version: "2"
   * services:
   *   web:
   *     image: "node:12.18.1-alpine"
   *   cache:
   *     image: memcached:alpine
   *     ports:
   *       - "11211:11211"
   *
   * If configuration starts like that, the method returns "2".
   */
  public static String getComposeVersion(DockerComposeCredentialsHolder dockerComposeCredentialsHolder) {
    try {
      DockerComposeConfiguration configuration = DockerComposeConfigurationParser
        .newInstance()
        .parseBean(dockerComposeCredentialsHolder.getComposeFilePaths());
      // Only the version 2 bean exposes a version; any other configuration type yields null.
      if (!(configuration instanceof DockerComposeConfigurationV2)) return null;
      DockerComposeConfigurationV2 bean = (DockerComposeConfigurationV2)configuration;
      return bean.getVersion();
    }
    catch (IOException e) {
      return null;
    }
  }
}
