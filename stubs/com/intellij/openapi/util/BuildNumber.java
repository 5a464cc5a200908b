// Stand-in for the host platform's com.intellij.openapi.util.BuildNumber.
package com.intellij.openapi.util;

/** A build number: a product code and a version. */
public class BuildNumber {
  private final String myText;

  private BuildNumber(String text) {
    myText = text;
  }

  /**
   * The text is kept as given, only trimmed, and never parsed into parts, unlike the platform's
   * class.
   */
  public static BuildNumber fromString(String text) {
    return text == null ? null : new BuildNumber(text.trim());
  }

  public String asString() {
    return myText;
  }

  @Override
  public String toString() {
    return myText;
  }
}
