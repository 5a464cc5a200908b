// Stand-in for the host platform's com.intellij.lang.annotation.HighlightSeverity.
package com.intellij.lang.annotation;

public class HighlightSeverity {
  public static class ERROR {
  }
  public static class WARNING {
  }
}
