// Stand-in for the host platform's com.intellij.coverage.view.CoverageViewManager.
package com.intellij.coverage.view;

/** The coverage views. */
public class CoverageViewManager {
  /** How the coverage view is set: flattened packages, the file of the editor followed. */
  public static class StateBean {
    public boolean myFlattenPackages;
    public boolean myAutoScrollToSource;
    public boolean myAutoScrollFromSource;
  }
}
