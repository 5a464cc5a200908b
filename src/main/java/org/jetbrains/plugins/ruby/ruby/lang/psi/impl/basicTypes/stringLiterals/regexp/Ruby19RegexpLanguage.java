/*
 * Defines the Ruby 1.9 regexp dialect as a language derived from the standard regexp language,
 * with one shared instance used by the injector and the parser definition.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.regexp;

import com.intellij.lang.Language;

import org.intellij.lang.regexp.RegExpLanguage;

public class Ruby19RegexpLanguage extends Language {
    public static final Ruby19RegexpLanguage INSTANCE = new Ruby19RegexpLanguage();

    public Ruby19RegexpLanguage() {
        super(RegExpLanguage.INSTANCE, "Ruby19RegExp");
    }
}
