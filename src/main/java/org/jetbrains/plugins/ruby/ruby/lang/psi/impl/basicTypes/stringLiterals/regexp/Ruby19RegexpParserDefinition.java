/*
 * Parser definition for the Ruby 1.9 regexp dialect. The lexer and the parser are both built from
 * the same capability set, so they accept the same syntax. Parsed files get their own file node
 * type and belong to the Ruby 1.9 regexp language.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.regexp;

import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IFileElementType;

import java.util.EnumSet;

import org.intellij.lang.regexp.RegExpCapability;
import org.intellij.lang.regexp.RegExpFile;
import org.intellij.lang.regexp.RegExpLexer;
import org.intellij.lang.regexp.RegExpParser;
import org.intellij.lang.regexp.RegExpParserDefinition;
import org.jetbrains.annotations.NotNull;

import static org.intellij.lang.regexp.RegExpCapability.*;

public class Ruby19RegexpParserDefinition extends RegExpParserDefinition {
    public static final IFileElementType RUBY19_REGEXP_FILE = new IFileElementType("RUBY19_REGEXP_FILE", Ruby19RegexpLanguage.INSTANCE);
    /**
     * Syntax features enabled for this dialect, including POSIX bracket expressions, nested
     * character classes, caret-negated properties, octal escapes capped at 177 and single-digit
     * hex escapes. Editing this set changes tokenising and parsing together.
     */
    private final EnumSet<RegExpCapability> CAPABILITIES = EnumSet.of(DANGLING_METACHARACTERS,
            OMIT_NUMBERS_IN_QUANTIFIERS,
            OCTAL_NO_LEADING_ZERO,
            ALLOW_HEX_DIGIT_CLASS,
            POSIX_BRACKET_EXPRESSIONS,
            CARET_NEGATED_PROPERTIES,
            NESTED_CHARACTER_CLASSES,
            MIN_OCTAL_2_DIGITS,
            MAX_OCTAL_177,
            ONE_HEX_CHAR_ESCAPE// \x<digit>
    );

    @NotNull
    public Lexer createLexer(final Project project) {
        return new RegExpLexer(CAPABILITIES);
    }

    public PsiParser createParser(final Project project) {
        return new RegExpParser(CAPABILITIES);
    }

    public IFileElementType getFileNodeType() {
        return RUBY19_REGEXP_FILE;
    }

    public PsiFile createFile(final FileViewProvider viewProvider) {
        return new RegExpFile(viewProvider, Ruby19RegexpLanguage.INSTANCE);
    }
}
