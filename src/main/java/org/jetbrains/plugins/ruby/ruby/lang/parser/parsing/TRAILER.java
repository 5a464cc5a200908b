package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing;

import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;

/**
 * trailer : none | '\n' | ','
 * <p/>
 * The optional comma and line ends after the last element of a list in brackets or braces.
 */
public class TRAILER implements RubyTokenTypes {
  public static void parse(RBuilder builder) {
    // Line breaks around one optional comma are consumed, so "[1, 2,\n]" ends at "]".
    builder.passEOLs();
    if (builder.compareAndEat(tCOMMA)) {
      builder.passEOLs();
    }
  }
}
