// Stand-in for the host platform's com.intellij.coverage.CoverageRunner.
package com.intellij.coverage;

/** A tool that collects coverage data (registered as com.intellij.coverageRunner). */
public abstract class CoverageRunner {
  public abstract String getPresentableName();

  public abstract String getId();

  public abstract String getDataFileExtension();
}
