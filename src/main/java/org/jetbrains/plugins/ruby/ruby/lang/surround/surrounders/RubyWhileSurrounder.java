/*
 * Wraps the selected statements in a while loop using the base class's text building, whose
 * default suffix closes it with end, then selects the placeholder condition so it can be typed
 * over.
 */
package org.jetbrains.plugins.ruby.ruby.lang.surround.surrounders;

import com.intellij.openapi.util.TextRange;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RCondition;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RWhileStatement;

/**
 * Wraps the selection in a while loop whose condition is the placeholder word "condition".
 */
public class RubyWhileSurrounder extends RubySurrounderBase {

    @Override
    public TextRange getTextRange(@NotNull RPsiElement element) {
        assert element instanceof RWhileStatement;
        RCondition condition = ((RWhileStatement) element).getCondition();
        // Null when the built statement has no parsed condition, which leaves nothing selected.
        return condition != null ? condition.getTextRange() : null;
    }

    @Override
    public String getSurroundPrefix() {
        return "while condition\n";
    }

    public String getTemplateDescription() {
        return "while ... end";
    }
}
