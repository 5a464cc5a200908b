// Stand-in for the host platform's com.intellij.ide.util.projectWizard.SourcePathsBuilder.
package com.intellij.ide.util.projectWizard;

import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.util.Pair;

import java.util.List;

/** A module builder that takes source folders: each a path and a package prefix. */
public interface SourcePathsBuilder {
  String getContentEntryPath();

  void setContentEntryPath(String moduleRootPath);

  List<Pair<String, String>> getSourcePaths() throws ConfigurationException;

  void setSourcePaths(List<Pair<String, String>> sourcePaths);

  void addSourcePath(Pair<String, String> sourcePathInfo);
}
