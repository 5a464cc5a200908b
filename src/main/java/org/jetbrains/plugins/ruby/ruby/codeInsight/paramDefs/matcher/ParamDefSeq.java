/*
 * Matches a sequence of expressions against successive call arguments. The first content that
 * matches supplies the result, and while a result is flagged as having its next sibling as an
 * alternative, later contents matched from the same start position add their alternatives too.
 * Optional repeats that cannot match are passed over without consuming an argument. A mandatory
 * content that cannot match consumes an argument, except when the target has been reached, where
 * it yields an UnmatchedParamdef.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.matcher;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.UnmatchedParamdef;

public class ParamDefSeq extends ParamDefExpression {
  private final List<ParamDefExpression> myContents;

  public ParamDefSeq(ParamDefExpression... contents) {
    myContents = Arrays.asList(contents);
  }

  @Override
  public MatchResult match(MatchContext context) {
    for (int i = 0; i < myContents.size(); i++) {
      if (context.current() == null) break;

      ParamDefExpression content = myContents.get(i);

      if (content.canMatch(context, true)) {
        // The copy keeps the position before match advances the context, so sibling alternatives
        // are matched from the same argument.
        MatchContext copy = context.copy();
        MatchResult result = content.match(context);
        if (result != null) {
          if (result.isNextSiblingAlternative() && i < myContents.size() - 1) {
            for (int j = i + 1; j < myContents.size(); j++) {
              // Each later content gets a fresh copy of that saved position.
              MatchResult nextResult = myContents.get(j).match(copy.copy());
              if (nextResult != null) {
                result.addAlternatives(nextResult.getAlternatives());
                if (!nextResult.isNextSiblingAlternative()) {
                  break;
                }
              }
            }
          }
          return result;
        }
        else {
          // The content could match but did not, so the next content is tried on the next
          // argument.
          context.advance();
        }
      }
      else {
        boolean isOptional = content instanceof ParamDefRepeat && ((ParamDefRepeat)content).isOptional();
        if (!isOptional) {
          // could not match mandatory parameter
          if (context.atTarget()) {
            // If the target is the current argument, the result names the mandatory parameter
            // expected there; otherwise the target lies outside what this sequence can describe.
            if (context.current() == context.getTarget()) {
              return new MatchResult(new UnmatchedParamdef(content), context.paramContext());
            } else {
              return null;
            }
          } else {
            context.advance();
          }
        }
      }
    }
    // Running out of contents or arguments without a result means no match.
    return null;
  }

  /**
   * Number of contents, used with get to walk the sequence from outside.
   */
  public int size() {
    return myContents.size();
  }

  @NotNull
  public ParamDefExpression get(int i) {
    return myContents.get(i);
  }
}
