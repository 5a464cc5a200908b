// Stand-in for the host platform's com.intellij.lang.annotation.HighlightSeverity.
package com.intellij.lang.annotation;

/** How bad a problem is: a name and a weight. */
public class HighlightSeverity implements Comparable<HighlightSeverity> {
  public static final HighlightSeverity INFORMATION = new HighlightSeverity("INFORMATION", 10);
  public static final HighlightSeverity TEXT_ATTRIBUTES = new HighlightSeverity("TEXT ATTRIBUTES", 50);
  public static final HighlightSeverity GENERIC_SERVER_ERROR_OR_WARNING = new HighlightSeverity("SERVER PROBLEM", 100);
  public static final HighlightSeverity INFO = new HighlightSeverity("INFO", 150);
  public static final HighlightSeverity WEAK_WARNING = new HighlightSeverity("WEAK WARNING", 200);
  public static final HighlightSeverity WARNING = new HighlightSeverity("WARNING", 300);
  public static final HighlightSeverity ERROR = new HighlightSeverity("ERROR", 400);

  public final String myName;
  public final int myVal;

  public HighlightSeverity(String name, int val) {
    myName = name;
    myVal = val;
  }

  public String getName() {
    return myName;
  }

  /**
   * "WEAK WARNING" gives "Weak warning" here; the platform's class takes display names from
   * localized messages instead.
   */
  public String getDisplayName() {
    return myName.charAt(0) + myName.substring(1).toLowerCase();
  }

  @Override
  public int compareTo(HighlightSeverity other) {
    return Integer.compare(myVal, other.myVal);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof HighlightSeverity s && s.myName.equals(myName);
  }

  @Override
  public int hashCode() {
    return myName.hashCode();
  }

  @Override
  public String toString() {
    return myName;
  }
}
