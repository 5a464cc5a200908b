/*
 * Supplies a shared base for assignment nodes that are not stub-backed and never act as method
 * calls. The left side is the first Ruby child, the operator is the first assignment token among
 * the children, and the value is the first Ruby element after that operator. All call-related
 * accessors return neutral answers (no command, receiver or arguments, `UNKNOWN` call type), which
 * keeps `isCall` consistent with `getCallType`.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.TypeInferenceContext;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.TokenBNF;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;

public abstract class RAssignmentExpressionBase extends RPsiElementBaseImpl implements RAssignmentExpression {

    public RAssignmentExpressionBase(@NotNull final ASTNode astNode) {
        super(astNode);
    }

    @NotNull
    @Override
    public RType getType() {
        // Type inference is delegated to `TypeInferenceContext`, which returns a cached type when
        // one exists.
        return TypeInferenceContext.getCachedOrComputeType(this);
    }

    @NotNull
    @Override
    public RPsiElement getObject() {
        final RPsiElement object = getFirstRChild();
        // Every assignment is expected to have a left side; a node without one is treated as
        // malformed and trips the assertion when assertions are enabled.
        assert object != null;
        return object;
    }

    @Nullable
    @Override
    public RPsiElement getValue() {
        final PsiElement operation = getOperation();
        // In `x = 1` this finds `1`; if no operator token exists, as in incomplete code, the value
        // is null.
        return operation != null ? PsiTreeUtil.getNextSiblingOfType(operation, RPsiElement.class) : null;
    }

    @Nullable
    @Override
    public IElementType getOperationType() {
        final PsiElement op = getOperation();
        return op != null ? op.getNode().getElementType() : null;
    }

    @Nullable
    @Override
    public PsiElement getOperation() {
        // Index 0 selects the first child whose token is in `tASSGNS`, so any assignment operator
        // in that set qualifies.
        return RubyPsiUtil.getChildByFilter(this, TokenBNF.tASSGNS, 0);
    }

    @Nullable
    @Override
    public PsiElement getPsiCommand() {
        return null;
    }

    @Nullable
    @Override
    public String getCommand() {
        return null;
    }

    @Nullable
    @Override
    public RPsiElement getReceiver() {
        return null;
    }

    @Override
    public boolean isCall() {
        return false;
    }

    @NotNull
    @Override
    public List<RPsiElement> getArguments() {
        return Collections.emptyList();
    }

    @NotNull
    @Override
    public RubyCallType<?> getCallType() {
        // Returning `UNKNOWN` here is what makes `isCall` false for every subclass that does not
        // override both.
        return RubyCallType.UNKNOWN;
    }

}
