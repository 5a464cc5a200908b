/*
 * PSI node that binds the value matched by a pattern to a variable. The pattern is the first child
 * and the identifier is the last. getPattern treats a missing or non-Ruby first child as a broken
 * tree and throws instead of returning null. getVariable tolerates an unexpected last child by
 * returning null. accept dispatches Ruby visitors to their own callback.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.patternMatching;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.patternMatching.RVariableBind;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RVariableBindImpl
        extends RPsiElementBaseImpl
        implements RVariableBind {

    public RVariableBindImpl(@NotNull ASTNode node) {
        super(node);
    }

    @Override
    @NotNull
    public RPsiElement getPattern() {
        // Any tokens between the pattern and the variable are ignored, because only the two ends
        // of the child list are examined.
        PsiElement pattern = getFirstChild();
        if (pattern instanceof RPsiElement) {
            return (RPsiElement)pattern;
        }
        // Thrown instead of returning null, so callers can rely on the non-null contract without
        // checking.
        throw new IllegalStateException("First child must have been a pattern");
    }

    @Nullable
    @Override
    public RIdentifier getVariable() {
        // Unlike getPattern, a last child of any other kind yields null here rather than an
        // exception.
        PsiElement var = getLastChild();
        return ObjectUtils.tryCast(var, RIdentifier.class);
    }

    //////////////visitor///////////////////////////
    @Override
    public void accept(@NotNull PsiElementVisitor visitor) {
        // Other visitors skip the bind-specific callback and get only the generic element
        // traversal from the base class.
        if (visitor instanceof RubyElementVisitor) {
            ((RubyElementVisitor)visitor).visitRVariableBind(this);
        } else {
            super.accept(visitor);
        }
    }
}
