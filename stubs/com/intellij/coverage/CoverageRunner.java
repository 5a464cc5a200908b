// Stand-in for the host platform's com.intellij.coverage.CoverageRunner.
package com.intellij.coverage;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.rt.coverage.data.ProjectData;

import java.io.File;

/** A tool that collects coverage data (registered as com.intellij.coverageRunner). */
public abstract class CoverageRunner {
  public abstract String getPresentableName();

  public abstract String getId();

  public abstract String getDataFileExtension();

  public static final ExtensionPointName<CoverageRunner> EP_NAME = ExtensionPointName.create("com.intellij.coverageRunner");

  /** The registered runner of the given class, or null when none is registered. */
  public static <T extends CoverageRunner> T getInstance(Class<T> runnerClass) {
    return EP_NAME.findExtension(runnerClass);
  }

  /** The registered runner with the given id, or null. */
  public static CoverageRunner getInstanceById(String id) {
    for (CoverageRunner runner : EP_NAME.getExtensionList()) {
      if (runner.getId().equals(id)) return runner;
    }
    return null;
  }

  /** Reads a run's data file into the coverage of its lines; null when there is no data. */
  public abstract ProjectData loadCoverageData(File sessionDataFile, CoverageSuite baseCoverageSuite);
}
