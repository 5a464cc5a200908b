// Stand-in for the host platform's com.intellij.remote.PathMappingProvider.
package com.intellij.remote;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.util.PathMappingSettings;

import java.util.ArrayList;
import java.util.List;

/** Suggests path mappings for remote interpreters (registered as com.intellij.remote.pathMappingProvider). */
public abstract class PathMappingProvider {
  public static final ExtensionPointName<PathMappingProvider> EP_NAME = ExtensionPointName.create("com.intellij.remote.pathMappingProvider");

  public abstract String getProviderPresentableName(RemoteSdkAdditionalData data);

  public abstract boolean accepts(RemoteSdkAdditionalData data);

  public abstract PathMappingSettings getPathMappingSettings(Project project, RemoteSdkAdditionalData data);

  public static List<PathMappingProvider> getSuitableMappingProviders(RemoteSdkAdditionalData data) {
    List<PathMappingProvider> result = new ArrayList<>();
    for (PathMappingProvider provider : EP_NAME.getExtensionList()) {
      if (provider.accepts(data)) result.add(provider);
    }
    return result;
  }
}
