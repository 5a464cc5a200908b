/*
 * Represents a Ruby array literal whose items sit in a nested expression-list child. Element
 * access unwraps that list, and type queries go through the shared inference cache.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.TypeInferenceContext;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RArray;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RListOfExpressions;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementWithParamDefPseudoReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RArrayImpl extends RPsiElementWithParamDefPseudoReference implements RArray {

    public RArrayImpl(final ASTNode node) {
        super(node);
    }

    @Override
    public void accept(@NotNull final PsiElementVisitor visitor) {
        // Typed callback for Ruby visitors, generic dispatch otherwise.
        if (visitor instanceof RubyElementVisitor) {
            ((RubyElementVisitor) visitor).visitRArray(this);
        } else {
            super.accept(visitor);
        }
    }

    @NotNull
    @Override
    public RType getType() {
        // Delegates to TypeInferenceContext, which returns a cached type or computes it on demand.
        return TypeInferenceContext.getCachedOrComputeType(this);
    }

    @NotNull
    @Override
    public List<RPsiElement> getElements() {
        final RListOfExpressions list = PsiTreeUtil.getChildOfType(this, RListOfExpressions.class);
        // Without an expression-list child the result is an empty list rather than null, so
        // callers can iterate without a check.
        return list != null ? list.getElements() : Collections.emptyList();
    }

}
