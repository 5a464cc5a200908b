// Stand-in for the host platform's com.intellij.psi.statistics.StatisticsInfo.
package com.intellij.psi.statistics;

/** A use of something in a context, for ranking (completion items, say). */
public class StatisticsInfo {
  public static final StatisticsInfo EMPTY = new StatisticsInfo("empty", "empty");

  private final String myContext;
  private final String myValue;

  public StatisticsInfo(String context, String value) {
    myContext = context;
    myValue = value;
  }

  public String getContext() {
    return myContext;
  }

  public String getValue() {
    return myValue;
  }
}
