// Stand-in for the host platform's com.intellij.coverage.CoverageSuitesBundle.
package com.intellij.coverage;

/** The coverage suites shown together. */
public class CoverageSuitesBundle {
  private final CoverageSuite[] mySuites;

  public CoverageSuitesBundle(CoverageSuite... suites) {
    mySuites = suites;
  }

  public CoverageSuite[] getSuites() {
    return mySuites;
  }

  public CoverageEngine getCoverageEngine() {
    return mySuites.length == 0 ? null : mySuites[0].getCoverageEngine();
  }
}
