// Stand-in for the host platform's com.intellij.lang.parser.GeneratedParserUtilBase.
package com.intellij.lang.parser;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;

/** Helpers of generated parsers. */
public class GeneratedParserUtilBase {
  /** One parsing rule, at a nesting level. */
  public interface Parser {
    boolean parse(PsiBuilder builder, int level);
  }

  /** Takes the current token when it is of the type. */
  public static boolean consumeToken(PsiBuilder builder, IElementType token) {
    // No expected-token recording here, unlike the platform.
    if (builder.getTokenType() != token) return false;
    builder.advanceLexer();
    return true;
  }
}
