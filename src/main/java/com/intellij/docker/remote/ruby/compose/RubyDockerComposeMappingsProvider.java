/*
 * Builds local-to-remote path mappings for Ruby SDKs whose remote data is docker-compose.
 * accepts() limits the provider to such SDK data, and getPathMappingSettings reads the compose
 * credentials and hands the compose files and service name to DockerComposeMappingsCollector.
 * Every path that lacks a service name or compose files yields an empty but non-null settings
 * object.
 */
package com.intellij.docker.remote.ruby.compose;

import com.intellij.docker.remote.DockerComposeCredentialsHolder;
import com.intellij.docker.remote.DockerComposeMappingsCollector;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remote.PathMappingProvider;
import com.intellij.remote.RemoteConnectionCredentialsWrapper;
import com.intellij.remote.RemoteSdkAdditionalData;
import com.intellij.util.PathMappingSettings;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RubyDockerComposeMappingsProvider extends PathMappingProvider {

  @Override
  public @NotNull String getProviderPresentableName(@NotNull RemoteSdkAdditionalData data) {
    return "docker-compose";
  }

  @Override
  public boolean accepts(@Nullable RemoteSdkAdditionalData data) {
    // This check gates the provider, and getPathMappingSettings casts the credentials to
    // DockerComposeCredentialsHolder on the assumption that it passed.
    return RubyDockerComposeUtil.isRubyDockerComposeSdkAdditionalData(data);
  }

  @Override
  public @NotNull PathMappingSettings getPathMappingSettings(@NotNull Project project, @NotNull RemoteSdkAdditionalData data) {
    PathMappingSettings mappingSettings = new PathMappingSettings();
    RemoteConnectionCredentialsWrapper wrapper = data.connectionCredentials();
    DockerComposeCredentialsHolder dockerComposeCredentials = (DockerComposeCredentialsHolder)wrapper.getCredentials();
    // Without a service name there is nothing to collect mappings for, so empty settings are
    // returned instead of null to keep the @NotNull contract.
    if (dockerComposeCredentials == null || StringUtil.isEmpty(dockerComposeCredentials.getComposeServiceName())) {
      return mappingSettings;
    }
    List<String> composeFilesPath = dockerComposeCredentials.getComposeFilePaths();
    if (!composeFilesPath.isEmpty()) {
      // The first compose file seeds the collector, while the whole list is passed to collect, so
      // a setup with override files such as base and override yml files is read as one
      // configuration.
      DockerComposeMappingsCollector collector = new DockerComposeMappingsCollector(composeFilesPath.get(0));
      //noinspection UnstableApiUsage
      mappingSettings.addAll(collector.collect(dockerComposeCredentials.getComposeServiceName(), composeFilesPath));
    }

    return mappingSettings;
  }
}
