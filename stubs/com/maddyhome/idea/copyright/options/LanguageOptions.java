// Stand-in for the copyright plug-in's com.maddyhome.idea.copyright.options.LanguageOptions.
package com.maddyhome.idea.copyright.options;

/** How a language's files get the notice: as a block comment or line comments, and with line prefixes. */
public class LanguageOptions {
  public static final int USE_TEMPLATE = 1;
  public static final int NO_COPYRIGHT = 2;
  public static final int USE_TEXT = 3;

  private boolean myBlock = true;
  private boolean myPrefixLines = true;
  private int myFileTypeOverride = USE_TEMPLATE;

  public void setBlock(boolean block) {
    myBlock = block;
  }

  public void setPrefixLines(boolean prefixLines) {
    myPrefixLines = prefixLines;
  }

  public void setFileTypeOverride(int fileTypeOverride) {
    myFileTypeOverride = fileTypeOverride;
  }
}
