// Stand-in for the host platform's com.intellij.coverage.CoverageEngine.
package com.intellij.coverage;

/** A language's coverage support (registered as com.intellij.coverageEngine): suites, annotation, views. */
public abstract class CoverageEngine {
  /** The title of the coverage tab of run configuration editors. */
  public static String getEditorTitle() {
    return "Code Coverage";
  }

  public abstract String getPresentableText();
}
