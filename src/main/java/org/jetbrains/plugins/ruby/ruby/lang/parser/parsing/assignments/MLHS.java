package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.assignments;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.ParsingMethod;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.ListParsingUtil;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;

/**
 * mlhs       : mlhs_basic | tLPAREN mlhs_entry tRPAREN
 * mlhs_basic : mlhs_head [mlhs_item | '*' [lhs]] | '*' [lhs]
 * mlhs_head  : (mlhs_item ',')+
 * <p/>
 * The left side of a multiple assignment: a LIST_OF_EXPRESSIONS of its items, reported as MLHS.
 * Nothing is consumed when the tokens make no such list.
 */
public class MLHS implements RubyTokenTypes {

  @NotNull
  public static IElementType parse(final RBuilder b) {
    // Starting at a parenthesis, the first item may be a parenthesised group such as "(a, b), c"
    // or "(a, b)".
    if (b.compare(tLPAREN)) {
      final RMarker marker = b.mark();
      final IElementType first = MLHS_ITEM.parse(b);
      if (first != RubyElementTypes.EMPTY_INPUT && b.compare(tCOMMA)) {
        // The first item is already inside the marker, and the rest of the list goes on from the
        // comma.
        return parseWithLeadLHS(b, marker, true);
      }
      // A lone parenthesised item is enough to make a list.
      if (first == RubyElementTypes.GROUPED_EXPRESSION) {
        marker.done(RubyElementTypes.LIST_OF_EXPRESSIONS);
        return RubyElementTypes.MLHS;
      }
      // Rolled back so the caller can parse these tokens as something else.
      marker.rollbackTo();
      return RubyElementTypes.EMPTY_INPUT;
    }
    return parseMLHS_BASIC(b, true);
  }

  /**
   * @param needsList when set, a single item without a comma or splat is no MLHS (as outside
   *                  parentheses); inside parentheses one item is enough
   */
  @NotNull
  public static IElementType parseMLHS_BASIC(final RBuilder b, final boolean needsList) {
    final RMarker marker = b.mark();
    // A new method for each list, so every list starts with no splat seen.
    final ItemParsingMethod method = new ItemParsingMethod();
    final int count = ListParsingUtil.parseCommaDelimitedExpressions(b, method, null, true);
    // With needsList, "a" alone (count 1, no splat) is rejected, while "a, b" (count 2) and "*a"
    // (splat) are accepted. A count of 0 is always rejected.
    if (count == 0 || needsList && count < 2 && !method.starSeen) {
      marker.rollbackTo();
      return RubyElementTypes.EMPTY_INPUT;
    }
    marker.done(RubyElementTypes.LIST_OF_EXPRESSIONS);
    return RubyElementTypes.MLHS;
  }

  /**
   * Goes on after the first item, which was parsed after the marker was set; the builder stands on
   * the comma after it.
   */
  @NotNull
  public static IElementType parseWithLeadLHS(final RBuilder b, final RMarker marker, final boolean eatFollowComma) {
    ListParsingUtil.parseCommaDelimitedExpressionWithLeadExpr(b, RubyElementTypes.MLHS, new ItemParsingMethod(), null,
                                                              eatFollowComma);
    marker.done(RubyElementTypes.LIST_OF_EXPRESSIONS);
    return RubyElementTypes.MLHS;
  }

  /**
   * One item: a (possibly parenthesised) left side, or a splat with an optional left side. Only
   * one splat is taken.
   */
  private static class ItemParsingMethod implements ParsingMethod {
    /**
     * Set by the first splat. parseMLHS_BASIC reads it to accept a single splat item as a list.
     */
    private boolean starSeen;

    @Override
    public IElementType parse(RBuilder b) {
      if (b.compare(tSTAR)) {
        // A second splat gives EMPTY_INPUT and consumes nothing.
        if (starSeen) return RubyElementTypes.EMPTY_INPUT;
        starSeen = true;
        final RMarker marker = b.mark();
        b.match(tSTAR);
        // The left side after the star is optional, so its result is ignored, and "*" alone still
        // makes an ARRAY_TO_ARGS.
        MLHS_ITEM.parse(b);
        return marker.done(RubyElementTypes.ARRAY_TO_ARGS);
      }
      return MLHS_ITEM.parse(b);
    }
  }
}
