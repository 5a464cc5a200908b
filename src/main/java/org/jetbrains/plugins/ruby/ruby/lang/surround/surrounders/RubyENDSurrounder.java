/*
 * Wraps selected Ruby code in an `END { ... }` block, with each brace set on its own line around
 * the code.
 */
package org.jetbrains.plugins.ruby.ruby.lang.surround.surrounders;

import com.intellij.openapi.util.TextRange;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

public class RubyENDSurrounder extends RubySurrounderBase {

    @Override
    public TextRange getTextRange(@NotNull RPsiElement element) {
        return element.getTextRange();
    }

    @Override
    public String getSurroundPrefix() {
        return "END {\n";
    }

    @Override
    public String getSurroundSuffix() {
        return "\n}";
    }

    public String getTemplateDescription() {
        return "END {...}";
    }
}
