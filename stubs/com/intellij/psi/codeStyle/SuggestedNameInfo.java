// Stand-in for the host platform's com.intellij.psi.codeStyle.SuggestedNameInfo.
package com.intellij.psi.codeStyle;

/** Names suggested for something. */
public class SuggestedNameInfo {
  public static final SuggestedNameInfo NULL_INFO = new SuggestedNameInfo(new String[0]);

  public final String[] names;

  public SuggestedNameInfo(String[] names) {
    this.names = names;
  }
}
