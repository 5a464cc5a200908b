/*
 * Runs the HAML lexer over short templates and compares the tokens, written as type:text, with
 * expected lists. The tests cover tags with classes, code markers, indentation and interpolation,
 * and code continued by a trailing comma or by pipes. They also cover restarting the lexer in the
 * middle of a filter or comment block, from a state saved by an earlier run.
 */
package org.jetbrains.plugins.haml.lexer;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class HAMLLexerTest {
  private static List<String> lex(String text) {
    HAMLLexer lexer = new HAMLLexer();
    lexer.start(text);
    return tokens(lexer, text);
  }

  /**
   * Reads until the token type is null, the end of input. Each token's text is cut from the whole
   * text by its offsets, so a lexer started at an offset still prints matching text.
   */
  private static List<String> tokens(HAMLLexer lexer, String text) {
    List<String> tokens = new ArrayList<>();
    while (lexer.getTokenType() != null) {
      tokens.add(lexer.getTokenType() + ":" + text.substring(lexer.getTokenStart(), lexer.getTokenEnd()));
      lexer.advance();
    }
    return tokens;
  }

  @Test
  void lexesTagsCodeAndIndents() {
    assertEquals(List.of("TAG:%p", "CLASS:.intro", "RUBY_CODE_MARKER:=", "WHITE_SPACE: ", "INJECTION_CODE:@title", "EOL:\n",
                         "INDENT:  ", "RUBY_CODE_MARKER:-", "WHITE_SPACE: ", "INJECTION_CODE:items.each do |i|", "EOL:\n",
                         "INDENT:    ", "TEXT:Hi ", "INTERPOLATION_START:#{", "INJECTION_CODE:i", "INTERPOLATION_END:}"),
                 lex("%p.intro= @title\n  - items.each do |i|\n    Hi #{i}"));
  }

  @Test
  void codeEndingWithCommaContinuesOnNextLine() {
    assertEquals(List.of("RUBY_CODE_MARKER:=", "WHITE_SPACE: ", "INJECTION_CODE:link_to 'a',", "LINE_CONTINUATION:\n  ",
                         "INJECTION_CODE:'b'"),
                 lex("= link_to 'a',\n  'b'"));
  }

  @Test
  void lastPipedLineEndsTheCode() {
    // Each piped line ends in a continuation, but the last pipe's token holds only the pipe. The
    // newline after it is an EOL that ends the code, so %p starts a new tag.
    assertEquals(List.of("RUBY_CODE_MARKER:=", "WHITE_SPACE: ", "INJECTION_CODE:a ", "LINE_CONTINUATION:|\n  ", "INJECTION_CODE:b ",
                         "LINE_CONTINUATION:|", "EOL:\n", "TAG:%p", "WHITE_SPACE: ", "TEXT:hi"),
                 lex("= a |\n  b |\n%p hi"));
  }

  @Test
  void lexingAgainFromATokenInsideAFilterOrCommentBlockWithItsStateKeepsTheBlock() {
    // as the editor's highlighter does after an edit there: from the token's start, with the state that the lexer gave there
    for (String text : List.of(":javascript\n  var a;\n\n  %b x\n%p y", "-# note\n  %b x\n%p y")) {
      List<String> whole = lex(text);
      HAMLLexer lexer = new HAMLLexer();
      lexer.start(text);
      // i counts tokens of this first pass, so whole.subList(i, ...) is the tail expected from a
      // restart at token i.
      for (int i = 0; lexer.getTokenType() != null; i++, lexer.advance()) {
        // Restarts only from tokens starting between the first line break and the last one, both
        // included, that is from inside the block body and its final newline.
        if (lexer.getTokenStart() < text.indexOf('\n') || lexer.getTokenStart() > text.lastIndexOf('\n')) continue;
        HAMLLexer again = new HAMLLexer();
        // Restarts at the token's start with the state the first pass reported there. The rest
        // must match the full run, so the lexer must still know it is in the block.
        again.start(text, lexer.getTokenStart(), text.length(), lexer.getState());
        assertEquals(whole.subList(i, whole.size()), tokens(again, text), text + " from " + lexer.getTokenStart());
      }
    }
  }
}
