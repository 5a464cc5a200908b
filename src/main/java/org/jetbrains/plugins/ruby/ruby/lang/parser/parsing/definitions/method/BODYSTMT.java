/*
 * Handles a definition body in two ways. parse builds no statements: it skips tokens until the
 * block balance goes negative, then collapses the skipped span into one body node whose kind
 * depends on whether the builder reuses collapsed tokens. parseReal does the full parse, in
 * grammar order: the statements, an optional rescue, an optional else, and an optional ensure.
 * When the skip call returns true, the collapsed node gets a right edge binder that decides where
 * trailing whitespace goes.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.definitions.method;

import com.intellij.lang.WhitespacesAndCommentsBinder;
import com.intellij.psi.tree.IElementType;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.COMPSTMT;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.controlStructures.OPT_ELSE;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.controlStructures.OPT_RESCUE;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;

/**
 *
 * Implements
 *
 * bodystmt       : compstmt opt_rescue opt_else opt_ensure ;
 * opt_ensure     : keyENSURE compstmt
 *                | /* none * /
 *                ;
 * opt_else       : keyELSE compstmt
 *                | /* none * /
 *                ;
 */
public class BODYSTMT implements RubyTokenTypes {

  // Binds trailing whitespace to the body if it contains a line comment
  public static final WhitespacesAndCommentsBinder RIGHT_WHITESPACE_BINDER = new WhitespacesAndCommentsBinder() {
    // Keeps every trailing whitespace and comment token inside the node (tokens.size()) if any of
    // them is a line comment; otherwise it keeps none of them (0).
    @Override
    public int getEdgePosition(List<IElementType> tokens, boolean atStreamEdge, TokenTextGetter getter) {
      if (tokens.contains(TLINE_COMMENT)) {
        return tokens.size();
      }

      return 0;
    }
  };

  @NotNull private static IElementType parseOPT_ENSURE(RBuilder b) {
    // kENSURE is looked up past any EOLs; the check alone never consumes tokens.
    if (b.compareIgnoreEOL(kENSURE)) {
      // Line ends are passed before the marker is set, so ENSURE_BLOCK starts at the keyword
      // itself.
      b.passEOLs();
      final RMarker m = b.mark();
      b.match(kENSURE);
      COMPSTMT.parse(b, kEND);
      m.done(RubyElementTypes.ENSURE_BLOCK);
      return RubyElementTypes.ENSURE_BLOCK;
    } else {
      return RubyElementTypes.EMPTY_INPUT;
    }
  }

  public static void parse(RBuilder b) {
    // Leading line ends are passed before marking, so they stay outside the body node.
    b.passEOLs();
    RMarker m1 = b.mark();

    boolean hasRescue = RubyPsiUtil.passTokensUntilBalanceIsNegative(b);

    b.passHeredocsAndLeadingEOLs();

    IElementType statementElement = b.reuseCollapsedTokens()
                                    ? RubyElementTypes.BODY_STATEMENT_WITH_REUSAGE_COLLAPSED_TOKENS
                                    : RubyElementTypes.BODY_STATEMENT;

    // Collapsing turns every skipped token into a single node of the chosen type.
    m1.collapse(statementElement);

    if (hasRescue) {
      m1.setCustomEdgeTokenBinders(null, RIGHT_WHITESPACE_BINDER);
    }

  }

  public static void parseReal(RBuilder b) {

    // The statements stop at end, rescue, else or ensure, so the optional parts that follow can
    // claim those keywords.
    COMPSTMT.parse(b, kEND, kRESCUE, kELSE, kENSURE);
    OPT_RESCUE.parse(b);

    // else and then ensure are looked for past line ends, and each is parsed only if its keyword
    // is found.
    if (b.compareIgnoreEOL(kELSE)) {
      OPT_ELSE.parse(b);
    }

    if (b.compareIgnoreEOL(kENSURE)) {
      parseOPT_ENSURE(b);
    }
  }
}
