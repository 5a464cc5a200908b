/*
 * Contract for extensions that derive gem dependencies from a project file: accepts filters
 * candidate files, and detect reports the gems one file requires.
 */
package org.jetbrains.plugins.ruby.gem.detector;

import com.intellij.lang.LanguageExtension;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemDependency;

public interface GemDetector {
  LanguageExtension<GemDetector> EXTENSION = new LanguageExtension<>("org.jetbrains.plugins.ruby.gem.detector");

  /**
   * Returns an empty set rather than null when nothing is found.
   */
  @NotNull Set<GemDependency> detect(@NotNull Project app, @Nullable Sdk sdk, @Nullable VirtualFile provider);
  boolean accepts(@NotNull VirtualFile providerCandidate);
}
