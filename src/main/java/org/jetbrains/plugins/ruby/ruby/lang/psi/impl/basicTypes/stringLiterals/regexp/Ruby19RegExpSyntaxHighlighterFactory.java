/*
 * Syntax highlighter factory that applies the standard regexp highlighting to the Ruby 1.9 regexp
 * language.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.regexp;

import org.intellij.lang.regexp.RegExpSyntaxHighlighterFactory;

public final class Ruby19RegExpSyntaxHighlighterFactory extends RegExpSyntaxHighlighterFactory {
    public Ruby19RegExpSyntaxHighlighterFactory() {
        super(Ruby19RegexpLanguage.INSTANCE);
    }
}
