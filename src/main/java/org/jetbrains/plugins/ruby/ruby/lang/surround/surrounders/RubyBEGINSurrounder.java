package org.jetbrains.plugins.ruby.ruby.lang.surround.surrounders;

import com.intellij.openapi.util.TextRange;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * Wraps the selection in a BEGIN block, which Ruby runs before the rest of the program.
 */
public class RubyBEGINSurrounder extends RubySurrounderBase {

    /**
     * The whole inserted block is selected, not just a part of it.
     */
    @Override
    public TextRange getTextRange(@NotNull RPsiElement element) {
        return element.getTextRange();
    }

    @Override
    public String getSurroundPrefix() {
        return "BEGIN {\n";
    }

    @Override
    public String getSurroundSuffix() {
        // This replaces the default end suffix, because a BEGIN block closes with a brace.
        return "\n}";
    }

    public String getTemplateDescription() {
        return "BEGIN {...}";
    }
}
