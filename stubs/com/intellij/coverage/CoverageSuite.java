// Stand-in for the host platform's com.intellij.coverage.CoverageSuite.
package com.intellij.coverage;

import com.intellij.openapi.project.Project;
import com.intellij.rt.coverage.data.ProjectData;

/** The coverage data of one run. */
public interface CoverageSuite {
  String getPresentableName();

  long getLastCoverageTimeStamp();

  String getCoverageDataFileName();

  CoverageRunner getRunner();

  CoverageEngine getCoverageEngine();

  Project getProject();

  /** The coverage read from the data file, or null when there is none. */
  ProjectData getCoverageData();
}
