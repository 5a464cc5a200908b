/*
 * Extends the key provider with a per-key value description as a ParamDefExpression, null when
 * none is known.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.matcher.ParamDefExpression;

public interface DynamicHashKeyProviderEx extends DynamicHashKeyProvider {
    @Nullable
    ParamDefExpression getValue(RubyCallArgumentContext context, String key);
}
