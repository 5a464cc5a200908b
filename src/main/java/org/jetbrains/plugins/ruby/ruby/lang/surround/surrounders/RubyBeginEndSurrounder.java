/*
 * Wraps selected Ruby code in a `begin` block, labelled "begin ... end".
 */
package org.jetbrains.plugins.ruby.ruby.lang.surround.surrounders;

import com.intellij.openapi.util.TextRange;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

public class RubyBeginEndSurrounder extends RubySurrounderBase {

    @Override
    public TextRange getTextRange(@NotNull RPsiElement element) {
        return element.getTextRange();
    }

    @Override
    public String getSurroundPrefix() {
        return "begin\n";
    }

    public String getTemplateDescription() {
        return "begin ... end";
    }
}
