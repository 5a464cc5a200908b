/*
 * Base of the param-def expressions: match yields a result or null, canMatch accepts anything and
 * expected types are empty unless overridden; toExpr returns the instance itself.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.matcher;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDefExpressionConvertable;

public abstract class ParamDefExpression implements ParamDefExpressionConvertable {
    @Nullable
    public abstract MatchResult match(MatchContext context);

    public boolean canMatch(MatchContext context, boolean strong) {
        return true;
    }

    public Set<String> getArgumentExpectedTypes() {
        return Collections.emptySet();
    }

    @NotNull
    public ParamDefExpression toExpr() {
        return this;
    }
}
