// Stand-in for the RegExp plug-in: org.intellij.lang.regexp.RegExpTT.
package org.intellij.lang.regexp;

import com.intellij.psi.tree.IElementType;

/** The token types of regular expressions. */
public interface RegExpTT {
  /**
   * Only twelve token types; the plug-in's RegExpTT defines many more.
   */
  IElementType CHARACTER = type("CHARACTER");
  IElementType ESC_CHARACTER = type("ESC_CHARACTER");
  IElementType CHAR_CLASS = type("CHAR_CLASS");
  IElementType CLASS_BEGIN = type("CLASS_BEGIN");
  IElementType CLASS_END = type("CLASS_END");
  IElementType GROUP_BEGIN = type("GROUP_BEGIN");
  IElementType GROUP_END = type("GROUP_END");
  IElementType UNION = type("UNION");
  IElementType QUANTIFIER = type("QUANTIFIER");
  IElementType BOUNDARY = type("BOUNDARY");
  IElementType DOT = type("DOT");
  IElementType COMMENT = type("COMMENT");

  static IElementType type(String debugName) {
    return new IElementType(debugName, RegExpLanguage.INSTANCE);
  }
}
