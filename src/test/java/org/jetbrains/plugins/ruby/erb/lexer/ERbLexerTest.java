/*
 * Checks the tokens the generated ERB lexer gives for template text, output and code tags, a trim
 * marker before the closing tag and a comment tag. Each token is written as type:text. A second
 * test checks that an escaped tag opener stays template text.
 */
package org.jetbrains.plugins.ruby.erb.lexer;

import com.intellij.lexer.Lexer;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ERbLexerTest {
  private static List<String> lex(String text) {
    Lexer lexer = new _ERbLexer();
    lexer.start(text);
    List<String> tokens = new ArrayList<>();
    while (lexer.getTokenType() != null) {
      tokens.add(lexer.getTokenType() + ":" + text.substring(lexer.getTokenStart(), lexer.getTokenEnd()));
      lexer.advance();
    }
    return tokens;
  }

  @Test
  void lexesTagsCodeAndTemplateText() {
    assertEquals(List.of("TEMPLATE_CHARACTERS_IN_RHTML:<p>", "<%=:<%=", "RUBY_CODE_CHARACTERS: @name ", "%>:%>",
                         "TEMPLATE_CHARACTERS_IN_RHTML:</p>\n", "<%:<%", "RUBY_CODE_CHARACTERS: x = 1 ", "-:-", "%>:%>",
                         "<%#:<%#", "ERB_COMMENT_CHARACTERS: note ", "%>:%>"),
                 lex("<p><%= @name %></p>\n<% x = 1 -%><%# note %>"));
  }

  @Test
  void escapedTagStaysTemplateText() {
    // <%% does not open a tag, so the whole input comes out as one template-text token.
    assertEquals(List.of("TEMPLATE_CHARACTERS_IN_RHTML:a <%% b"), lex("a <%% b"));
  }
}
