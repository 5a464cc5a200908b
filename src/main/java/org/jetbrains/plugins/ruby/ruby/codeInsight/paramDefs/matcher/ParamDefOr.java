/*
 * Matches when any of its alternatives matches, and keeps the definitions from every alternative
 * that succeeds rather than only the first.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.matcher;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ParamDefOr extends ParamDefExpression {
  private final List<ParamDefExpression> myAlternatives;

  public ParamDefOr(ParamDefExpression... alternatives) {
    myAlternatives = Arrays.asList(alternatives);
  }

  @Override
  public MatchResult match(MatchContext context) {
    MatchResult result = null;
    for (ParamDefExpression alt : myAlternatives) {
      // Each alternative works on its own copy, so one alternative advancing through the arguments
      // does not move the start position for the next.
      MatchContext copy = context.copy();
      if (alt.canMatch(copy, false)) {
        MatchResult altResult = alt.match(copy);
        if (altResult != null) {
          if (result == null) {
            result = altResult;
          }
          else {
            // For example, with alternatives A, B and C where A and C match, the result is A's
            // result with C's alternatives appended.
            result.addAlternatives(altResult.getAlternatives());
          }
        }
      }
    }
    return result;
  }

  @Override
  public boolean canMatch(MatchContext context, boolean strong) {
    for (ParamDefExpression alternative : myAlternatives) {
      if (alternative.canMatch(context, strong)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public Set<String> getArgumentExpectedTypes() {
    // Expected argument types are the union of those of all alternatives.
    Set<String> expectedTypes = new HashSet<>(3);
    for (ParamDefExpression alternative : myAlternatives) {
      expectedTypes.addAll(alternative.getArgumentExpectedTypes());
    }
    return expectedTypes;
  }
}
