/*
 * Holds one file's per-line coverage markers, hit counts and source-line flags, each indexed from
 * zero by line.
 */
package org.jetbrains.plugins.ruby.coverage;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Class holding data about coverage for one file. It can be used
 * in any kind of collecting data.
 */
public class RCovRawFileData {
  private final int[] myHits;
  private final String myFilePath;
  private final List<RCovCoverageType> myCoverage;
  private final boolean[] mySrcLinesMap;
  private final int myLinesNumber;

  public RCovRawFileData(@NotNull String filePath, @NotNull List<RCovCoverageType> coverage, @NotNull int[] hits, boolean[] srcLinesMap) {
    myFilePath = filePath;
    myCoverage = coverage;
    // The line count is the shorter of the mask and the marker list; for example, 10 mask entries
    // and 8 markers give 8. The accessors index their arrays and list directly, so a line outside
    // their range throws.
    myLinesNumber = Math.min(srcLinesMap.length, coverage.size());
    mySrcLinesMap = srcLinesMap;
    myHits = hits;
  }

  public int getLinesNumber() {
    return myLinesNumber;
  }

  public boolean isSourceCode(int currentLine) {
    return mySrcLinesMap[currentLine];
  }

  public String getFilePath() {
    return myFilePath;
  }

  public RCovCoverageType getCoverage(int currentLine) {
    return myCoverage.get(currentLine);
  }

  public int getHits(int line) {
    return myHits[line];
  }
}
