// Stand-in for the coverage plug-in's data model: com.intellij.rt.coverage.data.ClassData.
package com.intellij.rt.coverage.data;

/** The lines of one source with their coverage; the array is indexed by line number, holes are null. */
public class ClassData {
  private final String myName;
  private LineData[] myLines = new LineData[0];

  public ClassData(String name) {
    myName = name;
  }

  public String getName() {
    return myName;
  }

  public Object[] getLines() {
    return myLines;
  }

  public void setLines(LineData[] lines) {
    myLines = lines;
  }
}
