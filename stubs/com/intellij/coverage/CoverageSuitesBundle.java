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

  /** The names of the suites, joined. */
  public String getPresentableName() {
    StringBuilder name = new StringBuilder();
    for (CoverageSuite suite : mySuites) {
      if (name.length() > 0) name.append(", ");
      name.append(suite.getPresentableName());
    }
    return name.toString();
  }
}
