/*
 * Wraps selected Ruby code in parentheses and reports the range of the whole element it is given.
 */
package org.jetbrains.plugins.ruby.ruby.lang.surround.surrounders;

import com.intellij.openapi.util.TextRange;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

public class RubyBraceSurrounder extends RubySurrounderBase {
    public String getTemplateDescription() {
        return "(...)";
    }

    @Override
    public TextRange getTextRange(@NotNull RPsiElement element) {
        return element.getTextRange();
    }

    @Override
    public String getSurroundPrefix() {
        return "(";
    }

    @Override
    public String getSurroundSuffix() {
        return ")";
    }
}
