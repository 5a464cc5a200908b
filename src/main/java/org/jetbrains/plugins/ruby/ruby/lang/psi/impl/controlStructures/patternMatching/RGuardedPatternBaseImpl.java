/*
 * PSI node for a pattern followed by a guard modifier and its condition. The children are read
 * positionally. An optional pattern comes first, the modifier keyword comes next, and the
 * condition is the last child. getPattern and getModifierKeyword both start from the first child
 * and use the same token-set test to tell the keyword apart from the pattern, so the two never
 * return the same element.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.patternMatching;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.TokenBNF;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RCondition;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.patternMatching.RGuardedPatternBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;

public class RGuardedPatternBaseImpl
        extends RPsiElementBaseImpl
        implements RGuardedPatternBase {

    public RGuardedPatternBaseImpl(@NotNull ASTNode node) {
        super(node);
    }

    @Nullable
    @Override
    public RPsiElement getPattern() {
        // If the first child is already the modifier keyword, there is no leading pattern and null
        // is returned.
        PsiElement pattern = getFirstChild();
        if (pattern != null && !isModifierElement(pattern)) {
            // A first child that is not a Ruby PSI element also yields null rather than a failed
            // cast.
            return ObjectUtils.tryCast(pattern, RPsiElement.class);
        }
        return null;
    }

    @Nullable
    @Override
    public RCondition getCondition() {
        // Null when the last child is not a condition node, for example while the code is still
        // being typed.
        return ObjectUtils.tryCast(getLastChild(), RCondition.class);
    }

    @NotNull
    @Override
    public PsiElement getModifierKeyword() {
        // The walk depends on a modifier keyword being present among the children, which the
        // non-null return contract requires.
        PsiElement modifier = getFirstChild();
        while (!isModifierElement(modifier)) {
            modifier = modifier.getNextSibling();
        }
        return modifier;
    }

    private static boolean isModifierElement(@Nullable PsiElement element) {
        // The parameter is nullable, so a null element is simply reported as not being a modifier.
        return TokenBNF.kMOD_KEYWORDS.contains(PsiUtilCore.getElementType(element));
    }
}
