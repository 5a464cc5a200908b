package com.intellij.lang.puppet;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.lang.parser.GeneratedParserUtilBase;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

/**
 * Parses Puppet code into the nodes its tools look at: function calls with their parenthesized
 * arguments, hashes and their pairs, arrays, braced blocks, names, variables and quoted text.
 * Other tokens stay flat in their block.
 */
public class PuppetParser implements PsiParser {

  @Override
  public ASTNode parse(IElementType root, PsiBuilder builder) {
    PsiBuilder.Marker rootMarker = builder.mark();
    // The nesting level starts at 0 and each nested call passes l + 1.
    parseFileContents(builder, 0, null);
    rootMarker.done(root);
    return builder.getTreeBuilt();
  }

  public boolean parseFileContents(@NotNull PsiBuilder b, int l, GeneratedParserUtilBase.Parser parser) {
    while (!b.eof()) {
      if (!expression(b, l + 1)) {
        // expression returns false only at a closing bracket. Skipping that bracket keeps the loop
        // moving, so it always ends.
        b.advanceLexer();  // a stray closing bracket
      }
    }
    return true;
  }

  /** A parameter: an optional type, a variable and an optional default value. */
  public static boolean parameter(@NotNull PsiBuilder b, int l) {
    PsiBuilder.Marker parameter = b.mark();
    // Type tokens may come before the variable, e.g. "Optional[String] $x = 1".
    while (b.getTokenType() == PuppetTokenTypes.CLASS_REFERENCE) {
      b.advanceLexer();
      if (b.getTokenType() == PuppetTokenTypes.LBRACK) bracketed(b, l + 1, PuppetTokenTypes.RBRACK, PuppetTokenTypes.ARRAY);
    }
    if (b.getTokenType() != PuppetTokenTypes.VARIABLE) {
      // Without a variable nothing is consumed, so the caller can try another rule.
      parameter.rollbackTo();
      return false;
    }
    variable(b);
    if (b.getTokenType() == PuppetTokenTypes.EQ) {
      b.advanceLexer();
      // The default runs to a comma, a closing bracket, a lambda's "|", or a token that is not a
      // PuppetElementType.
      while (!b.eof() && b.getTokenType() != PuppetTokenTypes.COMMA && !isCloser(b.getTokenType()) && !isParameterEnd(b)) {
        if (!expression(b, l + 1)) break;
      }
    }
    parameter.done(PuppetTokenTypes.PARAMETER);
    return true;
  }

  /** Skips a broken parameter up to the next comma or closing bracket. */
  public boolean recoverParameter(@NotNull PsiBuilder b, int l, GeneratedParserUtilBase.Parser parser) {
    // Stops before the comma or the closer, so the enclosing list consumes it.
    while (!b.eof() && b.getTokenType() != PuppetTokenTypes.COMMA && !isCloser(b.getTokenType())) {
      b.advanceLexer();
    }
    return true;
  }

  public boolean recoverTypedParameter(@NotNull PsiBuilder b, int l, GeneratedParserUtilBase.Parser parser) {
    return recoverParameter(b, l, parser);
  }

  /** Parses one expression or token; false at a closing bracket, which the caller owns. */
  static boolean expression(PsiBuilder b, int l) {
    IElementType type = b.getTokenType();
    // Returning false consumes nothing, so callers must stop or skip the closer themselves.
    if (type == null || isCloser(type)) return false;
    // A name directly followed by "(" is a call, e.g. "notice($x)".
    if (type == PuppetTokenTypes.NAME && b.lookAhead(1) == PuppetTokenTypes.LPAREN) {
      PsiBuilder.Marker call = b.mark();
      name(b);
      bracketed(b, l + 1, PuppetTokenTypes.RPAREN, PuppetTokenTypes.PARENTHESIZED_EXPRESSIONS_LIST_BLOCK);
      call.done(PuppetTokenTypes.FUNCTION_CALL_EXPRESSION);
    }
    else if (type == PuppetTokenTypes.NAME) {
      name(b);
    }
    else if (type == PuppetTokenTypes.VARIABLE) {
      variable(b);
    }
    else if (type == PuppetTokenTypes.SINGLE_QUOTED_STRING || type == PuppetTokenTypes.DOUBLE_QUOTED_STRING) {
      PsiBuilder.Marker text = b.mark();
      b.advanceLexer();
      text.done(PuppetTokenTypes.QUOTED_TEXT);
    }
    else if (type == PuppetTokenTypes.LPAREN) {
      bracketed(b, l + 1, PuppetTokenTypes.RPAREN, PuppetTokenTypes.PARENTHESIZED_EXPRESSIONS_LIST_BLOCK);
    }
    else if (type == PuppetTokenTypes.LBRACK) {
      bracketed(b, l + 1, PuppetTokenTypes.RBRACK, PuppetTokenTypes.ARRAY);
    }
    else if (type == PuppetTokenTypes.LBRACE) {
      // isHash looks ahead from the "{" itself, so it must run before the brace is consumed.
      bracketed(b, l + 1, PuppetTokenTypes.RBRACE, isHash(b) ? PuppetTokenTypes.HASH : PuppetTokenTypes.BLOCK);
    }
    else {
      b.advanceLexer();
    }
    return true;
  }

  /** A bracketed list from its opener to the closer; hash entries become pairs. */
  private static void bracketed(PsiBuilder b, int l, IElementType closer, IElementType nodeType) {
    PsiBuilder.Marker block = b.mark();
    b.advanceLexer();
    boolean hash = nodeType == PuppetTokenTypes.HASH;
    while (!b.eof() && b.getTokenType() != closer) {
      if (hash) {
        PsiBuilder.Marker pair = b.mark();
        boolean any = false;
        // A pair is every expression up to a comma or the closer. In "{a => 1, b => 2}" the first
        // pair is "a => 1", with "=>" as a plain token inside it.
        while (!b.eof() && b.getTokenType() != PuppetTokenTypes.COMMA && b.getTokenType() != closer) {
          if (!expression(b, l + 1)) break;
          any = true;
        }
        // An empty pair, such as one between two commas, is dropped rather than made into a node.
        if (any) pair.done(PuppetTokenTypes.HASH_PAIR);
        else pair.drop();
        // After a pair, only a comma continues the list. Any other closer ends it, and the error
        // below is reported.
        if (b.getTokenType() == PuppetTokenTypes.COMMA) b.advanceLexer();
        else if (b.getTokenType() != closer) break;
      }
      else if (!expression(b, l + 1)) {
        // A closer that is not this list's own ends the list. It is left for the enclosing list.
        break;
      }
    }
    if (b.getTokenType() == closer) {
      b.advanceLexer();
    }
    else {
      // The closer is not consumed but the node still closes, so unbalanced input keeps a whole
      // tree. The message uses the closer's debug name, e.g. "'}' expected".
      b.error("'" + closer + "' expected");
    }
    block.done(nodeType);
  }

  /** A braced list is a hash when its first entry is a key followed by {@code =>}, or it is empty. */
  private static boolean isHash(PsiBuilder b) {
    // lookAhead(1) is the token after "{". "{}" is an empty hash, and in "{a => 1}" the "=>" is at
    // lookAhead(2). Only one-token keys are recognized.
    IElementType first = b.lookAhead(1);
    if (first == PuppetTokenTypes.RBRACE) return true;
    return b.lookAhead(2) == PuppetTokenTypes.FARROW;
  }

  private static void name(PsiBuilder b) {
    PsiBuilder.Marker name = b.mark();
    b.advanceLexer();
    name.done(PuppetTokenTypes.REGULAR_NAME_WRAPPER);
  }

  private static void variable(PsiBuilder b) {
    PsiBuilder.Marker variable = b.mark();
    b.advanceLexer();
    variable.done(PuppetTokenTypes.VARIABLE_WRAPPER);
  }

  private static boolean isCloser(IElementType type) {
    return type == PuppetTokenTypes.RPAREN || type == PuppetTokenTypes.RBRACK || type == PuppetTokenTypes.RBRACE;
  }

  /** A default value ends at the pipe closing a lambda's parameters, or at a template's own marker. */
  private static boolean isParameterEnd(PsiBuilder b) {
    // Any token not made as a PuppetElementType ends a default value too.
    return b.getTokenType() == PuppetTokenTypes.PIPE || !(b.getTokenType() instanceof PuppetElementType);
  }
}
