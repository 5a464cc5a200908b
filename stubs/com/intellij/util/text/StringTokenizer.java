// Stand-in for the host platform's com.intellij.util.text.StringTokenizer.
package com.intellij.util.text;

import java.util.Enumeration;

/** Splits a string at delimiter characters; the delimiters come back as tokens when asked. */
public class StringTokenizer implements Enumeration<String> {
  private final java.util.StringTokenizer myTokenizer;

  public StringTokenizer(String str) {
    myTokenizer = new java.util.StringTokenizer(str);
  }

  public StringTokenizer(String str, String delim) {
    myTokenizer = new java.util.StringTokenizer(str, delim);
  }

  public StringTokenizer(String str, String delim, boolean returnDelims) {
    myTokenizer = new java.util.StringTokenizer(str, delim, returnDelims);
  }

  public boolean hasMoreTokens() {
    return myTokenizer.hasMoreTokens();
  }

  public String nextToken() {
    return myTokenizer.nextToken();
  }

  public String nextToken(String delim) {
    return myTokenizer.nextToken(delim);
  }

  public int countTokens() {
    return myTokenizer.countTokens();
  }

  @Override
  public boolean hasMoreElements() {
    return hasMoreTokens();
  }

  @Override
  public String nextElement() {
    return nextToken();
  }
}
