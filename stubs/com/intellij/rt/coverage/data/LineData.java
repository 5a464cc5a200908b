// Stand-in for the coverage plug-in's data model: com.intellij.rt.coverage.data.LineData.
package com.intellij.rt.coverage.data;

/** One line of code (numbered from 1) and how often it ran. */
public class LineData {
  private final int myLineNumber;
  private final String myMethodSignature;
  private int myHits;

  public LineData(int line, String methodSignature) {
    myLineNumber = line;
    myMethodSignature = methodSignature;
  }

  public int getLineNumber() {
    return myLineNumber;
  }

  public int getHits() {
    return myHits;
  }

  public void setHits(int hits) {
    myHits = hits;
  }
}
