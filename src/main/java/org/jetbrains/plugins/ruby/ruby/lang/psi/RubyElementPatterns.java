/*
 * Defines shared PSI patterns that recognise two things: the statement list forming the body of a
 * CLASS, MODULE or OBJECT_CLASS element, and an identifier spelled private, protected or public.
 * VISIBILITY_MODIFIER_PATTERN combines the three identifier patterns.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi;

import com.intellij.patterns.PsiElementPattern;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;

import static com.intellij.patterns.PlatformPatterns.psiElement;
import static org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes.CLASS;
import static org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes.IDENTIFIER;
import static org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes.MODULE;
import static org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes.OBJECT_CLASS;

public interface RubyElementPatterns {

    TokenSet CLASS_LIKE_CONTAINERS = TokenSet.create(CLASS, MODULE, OBJECT_CLASS);

    /**
     * Matches a COMPOUND_STATEMENT only when its parent is a BODY_STATEMENT and its grandparent
     * (level 2) has a type in CLASS_LIKE_CONTAINERS.
     */
    PsiElementPattern.Capture<PsiElement> CLASS_BODY_PATTERN =
            psiElement(RubyElementTypes.COMPOUND_STATEMENT)
                    .withParent(psiElement(RubyElementTypes.BODY_STATEMENT))
                    .withSuperParent(2, psiElement().withElementType(CLASS_LIKE_CONTAINERS));

    /**
     * Checks only the token type and the exact text, not where the identifier stands.
     */
    PsiElementPattern.Capture<PsiElement> PRIVATE_MODIFIER_PATTERN =
            psiElement(IDENTIFIER).withText("private");
    PsiElementPattern.Capture<PsiElement> PROTECTED_MODIFIER_PATTERN =
            psiElement(IDENTIFIER).withText("protected");
    PsiElementPattern.Capture<PsiElement> PUBLIC_MODIFIER_PATTERN =
            psiElement(IDENTIFIER).withText("public");

    /**
     * Matches when any one of the three modifier patterns matches.
     */
    PsiElementPattern.Capture<PsiElement> VISIBILITY_MODIFIER_PATTERN =
            psiElement().andOr(PRIVATE_MODIFIER_PATTERN, PROTECTED_MODIFIER_PATTERN, PUBLIC_MODIFIER_PATTERN);
}
