package org.jetbrains.plugins.ruby.coverage;

import com.intellij.coverage.CoverageAnnotator;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

/**
 * The project's annotator of Ruby coverage, one per project.
 */
public class RubyCoverageAnnotator extends CoverageAnnotator {
  @NotNull
  public static RubyCoverageAnnotator getInstance(@NotNull Project project) {
    // The project service registered for this class, so there is one instance per project.
    return project.getService(RubyCoverageAnnotator.class);
  }
}
