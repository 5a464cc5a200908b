// Stand-in for the coverage plug-in: com.intellij.coverage.CoverageDataManager.
package com.intellij.coverage;

import com.intellij.execution.configurations.coverage.CoverageEnabledConfiguration;
import com.intellij.openapi.project.Project;

import java.io.File;

/** The project's coverage suites: a run with coverage adds its suite when it ends, and it becomes the one shown. */
public class CoverageDataManager {
  private CoverageSuitesBundle myCurrentSuitesBundle;

  public static CoverageDataManager getInstance(Project project) {
    return project.getService(CoverageDataManager.class);
  }

  /** The suite of a finished run, made by the configuration's engine over its data file. */
  public CoverageSuite addCoverageSuite(CoverageEnabledConfiguration config) {
    CoverageRunner runner = config.getCoverageRunner();
    String path = config.getCoverageFilePath();
    if (runner == null || path == null) return null;
    CoverageFileProvider files = new CoverageFileProvider() {
      @Override
      public String getCoverageDataFilePath() {
        return path;
      }

      @Override
      public boolean ensureFileExists() {
        return new File(path).exists();
      }

      @Override
      public boolean isValid() {
        return ensureFileExists();
      }
    };
    // The suite is not kept in this stub; the coverage plug-in adds it to the project's suites.
    for (CoverageEngine engine : CoverageEngine.EP_NAME.getExtensionList()) {
      if (engine.isApplicableTo(config.getConfiguration())) {
        return engine.createCoverageSuite(runner, config.getConfiguration().getName(), files, config);
      }
    }
    return null;
  }

  /** Shows the suites: they become the current bundle. */
  public void chooseSuitesBundle(CoverageSuitesBundle bundle) {
    myCurrentSuitesBundle = bundle;
  }

  public CoverageSuitesBundle getCurrentSuitesBundle() {
    return myCurrentSuitesBundle;
  }
}
