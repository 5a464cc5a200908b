/*
 * Wraps another param-def expression and forwards matching, the canMatch test and the expected
 * argument types to it unchanged, so it behaves exactly like the wrapped one.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.matcher;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Delegate to another expression
 */
public class ParamDefDelegate extends ParamDefExpression {
    /**
     * Non-null per the constructor's annotation; all three operations read it.
     */
    private final ParamDefExpression myDelegate;

    public ParamDefDelegate(@NotNull ParamDefExpression delegate) {
        myDelegate = delegate;
    }


    @Override
    public boolean canMatch(MatchContext context, boolean strong) {
        return myDelegate.canMatch(context, strong);
    }

    @Override
    public Set<String> getArgumentExpectedTypes() {
        return myDelegate.getArgumentExpectedTypes();
    }

    @Override
    @Nullable
    public MatchResult match(MatchContext context) {
        return myDelegate.match(context);
    }
}
