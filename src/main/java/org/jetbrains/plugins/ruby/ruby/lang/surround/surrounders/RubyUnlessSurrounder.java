/*
 * Wraps selected Ruby code in an `unless condition` statement, and getTextRange then points at the
 * `condition` placeholder in the result.
 */
package org.jetbrains.plugins.ruby.ruby.lang.surround.surrounders;

import com.intellij.openapi.util.TextRange;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RCondition;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RUnlessStatement;

public class RubyUnlessSurrounder extends RubySurrounderBase {

    @Override
    public TextRange getTextRange(@NotNull RPsiElement element) {
        assert element instanceof RUnlessStatement;
        RCondition condition = ((RUnlessStatement) element).getCondition();
        return condition != null ? condition.getTextRange() : null;
    }

    @Override
    public String getSurroundPrefix() {
        return "unless condition\n";
    }

    public String getTemplateDescription() {
        return "unless ... end";
    }
}
