/*
 * Applies one expression across successive call arguments, stopping at the first argument where it
 * matches. A match found after more attempts than the minimum count is flagged so that the
 * following sibling expression is also offered as an alternative. The search stops when the
 * maximum count is reached or the arguments run out, and with onlySimple it also stops before a
 * hash argument.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.matcher;

import java.util.Set;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssocList;

public class ParamDefRepeat extends ParamDefExpression {
  private final ParamDefExpression myExpr;
  private final int myMinCount;
  private final int myMaxCount;
  private final boolean myOnlySimple;

  public ParamDefRepeat(final ParamDefExpression expr, int minCount, int maxCount, boolean onlySimple) {
    myExpr = expr;
    myMinCount = minCount;
    myMaxCount = maxCount;
    myOnlySimple = onlySimple;
  }

  @Override
  public boolean canMatch(MatchContext context, boolean strong) {
    // The strong flag is ignored; the inner expression is always asked weakly, because the repeat
    // may skip arguments before it matches.
    return myExpr.canMatch(context, false);
  }

  @Override
  public Set<String> getArgumentExpectedTypes() {
    return myExpr.getArgumentExpectedTypes();
  }

  @Override
  public MatchResult match(MatchContext context) {
    int count = 0;

    do {
      count++;

      MatchResult result = myExpr.match(context);
      if (result != null) {
        // For example, with minCount 0 a match on the first attempt has count 1 > 0, so it is
        // flagged; with minCount 1 the same match is not flagged.
        if (count > myMinCount) {
          result.nextSiblingIsAlternative();
        }
        return result;
      }

      // The count is 1-based, so maxCount 1 allows exactly one attempt.
      if (count == myMaxCount) break;
      if (context.current() != null) {
        RPsiElement next = context.peekNext();
        // With onlySimple, the repeat stops before a hash pair or hash list, so it never consumes
        // keyword-style options.
        if (myOnlySimple && (next instanceof RAssoc || next instanceof RAssocList)) {
          break;
        }
      }
    }
    while (context.advance());

    return null;
  }

  public boolean isOptional() {
    return myMinCount == 0;
  }
}
