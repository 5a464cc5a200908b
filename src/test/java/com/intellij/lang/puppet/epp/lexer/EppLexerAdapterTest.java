/*
 * Checks that the EPP lexer splits a template with a parameter block, plain text and an expression
 * tag into the expected token types. Each token is written as type:text, cut from the input by its
 * start and end offsets, so the list must cover the text in order.
 */
package com.intellij.lang.puppet.epp.lexer;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class EppLexerAdapterTest {
  @Test
  void lexesParametersExpressionsAndText() {
    String text = "<%| $port = 80 |%>Listen <%= $port %>";
    EppLexerAdapter lexer = new EppLexerAdapter(null);
    lexer.start(text);
    List<String> tokens = new ArrayList<>();
    while (lexer.getTokenType() != null) {
      tokens.add(lexer.getTokenType() + ":" + text.substring(lexer.getTokenStart(), lexer.getTokenEnd()));
      lexer.advance();
    }
    assertEquals(List.of("<%|:<%|", "WHITE_SPACE: ", "VARIABLE:$port", "WHITE_SPACE: ", "=:=", "WHITE_SPACE: ",
                         "NUMBER:80", "WHITE_SPACE: ", "|%>:|%>", "EPP_TEMPLATE_BLOCK:Listen ", "%<:<%=",
                         "WHITE_SPACE: ", "VARIABLE:$port", "WHITE_SPACE: ", "%>:%>"),
                 tokens);
  }
}
