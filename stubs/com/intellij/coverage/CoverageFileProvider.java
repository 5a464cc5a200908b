// Stand-in for the host platform's com.intellij.coverage.CoverageFileProvider.
package com.intellij.coverage;

/** Where a coverage suite's data file is. */
public interface CoverageFileProvider {
  String getCoverageDataFilePath();

  boolean ensureFileExists();

  boolean isValid();
}
