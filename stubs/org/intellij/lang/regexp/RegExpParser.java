// Stand-in for the RegExp plug-in: org.intellij.lang.regexp.RegExpParser.
package org.intellij.lang.regexp;

import com.intellij.lang.PsiParser;

import java.util.EnumSet;

/** Parses regular expressions of a dialect with the given capabilities. */
public class RegExpParser implements PsiParser {
  private final EnumSet<RegExpCapability> myCapabilities;

  public RegExpParser(EnumSet<RegExpCapability> capabilities) {
    myCapabilities = capabilities;
  }

  public EnumSet<RegExpCapability> getCapabilities() {
    return myCapabilities;
  }
}
