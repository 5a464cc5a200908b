// Stand-in for the host platform's com.intellij.execution.configurations.coverage.CoverageEnabledConfiguration.
package com.intellij.execution.configurations.coverage;

import com.intellij.coverage.CoverageEngine;
import com.intellij.coverage.CoverageRunner;
import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.openapi.util.Key;
import org.jdom.Element;

/** The coverage settings of a run configuration, kept on the configuration. */
public abstract class CoverageEnabledConfiguration {
  public static final Key<CoverageEnabledConfiguration> COVERAGE_KEY = Key.create("com.intellij.coverage");
  private static final String COVERAGE_ENABLED = "COVERAGE_ENABLED";

  private final RunConfigurationBase<?> myConfiguration;
  private boolean myCoverageEnabled;
  private String myCoverageFilePath;
  private boolean myTrackPerTestCoverage;
  private boolean myTrackTestFolders;

  protected CoverageEnabledConfiguration(RunConfigurationBase<?> configuration) {
    myConfiguration = configuration;
  }

  /** The coverage settings put on the configuration, or null. */
  public static CoverageEnabledConfiguration getOrNull(RunConfigurationBase<?> configuration) {
    return configuration.getUserData(COVERAGE_KEY);
  }

  public RunConfigurationBase<?> getConfiguration() {
    return myConfiguration;
  }

  public void setCoverageEnabled(boolean coverageEnabled) {
    myCoverageEnabled = coverageEnabled;
  }

  public String getCoverageFilePath() {
    return myCoverageFilePath;
  }

  public void setCoverageFilePath(String coverageFilePath) {
    myCoverageFilePath = coverageFilePath;
  }

  public boolean isTrackPerTestCoverage() {
    return myTrackPerTestCoverage;
  }

  public void setTrackPerTestCoverage(boolean trackPerTestCoverage) {
    myTrackPerTestCoverage = trackPerTestCoverage;
  }

  public boolean isTrackTestFolders() {
    return myTrackTestFolders;
  }

  public void setTrackTestFolders(boolean trackTestFolders) {
    myTrackTestFolders = trackTestFolders;
  }

  /**
   * Only the enabled flag and runner id are saved here; the platform also saves the tracking
   * options, such as per-test coverage.
   */
  public void readExternal(Element element) {
    myCoverageEnabled = Boolean.parseBoolean(element.getAttributeValue(COVERAGE_ENABLED));
    myRunnerId = element.getAttributeValue(RUNNER_ID);
    myCoverageRunner = null;
  }

  public void writeExternal(Element element) {
    element.setAttribute(COVERAGE_ENABLED, String.valueOf(myCoverageEnabled));
    if (myRunnerId != null) element.setAttribute(RUNNER_ID, myRunnerId);
  }

  private static final String RUNNER_ID = "RUNNER_ID";
  private String myRunnerId;
  private CoverageRunner myCoverageRunner;

  /** The coverage settings on the configuration, made by the first applicable engine when there are none yet. */
  public static CoverageEnabledConfiguration getOrCreate(RunConfigurationBase<?> configuration) {
    CoverageEnabledConfiguration coverage = getOrNull(configuration);
    Element copied = null;
    if (coverage != null && coverage.getConfiguration() != configuration) {
      // The settings of the configuration this one was copied from: it gets its own, with the same state.
      copied = new Element("coverage");
      coverage.writeExternal(copied);
      coverage = null;
    }
    if (coverage == null) {
      for (CoverageEngine engine : CoverageEngine.EP_NAME.getExtensionList()) {
        if (engine.isApplicableTo(configuration)) {
          coverage = engine.createCoverageEnabledConfiguration(configuration);
          if (copied != null) coverage.readExternal(copied);
          configuration.putUserData(COVERAGE_KEY, coverage);
          break;
        }
      }
    }
    return coverage;
  }

  public CoverageRunner getCoverageRunner() {
    if (myCoverageRunner == null && myRunnerId != null) myCoverageRunner = CoverageRunner.getInstanceById(myRunnerId);
    return myCoverageRunner;
  }

  public void setCoverageRunner(CoverageRunner coverageRunner) {
    myCoverageRunner = coverageRunner;
    myRunnerId = coverageRunner == null ? null : coverageRunner.getId();
  }

  public String getRunnerId() {
    return myRunnerId;
  }
}
