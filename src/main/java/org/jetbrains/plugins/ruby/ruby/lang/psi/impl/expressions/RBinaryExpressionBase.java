/*
 * Ruby binary-expression node that the bit, boolean and comparison node classes extend. It takes
 * the first BNF.tBINARY_OPS child as the operator and the nearest RPsiElement siblings on either
 * side as the operands. getOperation is the anchor for the other lookups and for reference
 * building, so those all expect an operator child to be present.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.references.RQualifiedReference;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.TypeInferenceContext;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.BNF;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RBinaryExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public abstract class RBinaryExpressionBase extends RPsiElementBaseImpl implements RBinaryExpression, RExpression {
    public RBinaryExpressionBase(@NotNull ASTNode node) {
        super(node);
    }

    @Override
    public void accept(@NotNull PsiElementVisitor visitor) {
        if (visitor instanceof RubyElementVisitor) {
            ((RubyElementVisitor)visitor).visitRBinaryExpression(this);
        } else {
            super.accept(visitor);
        }
    }

    public @NotNull IElementType getOperationType() {
        // Reads the element type from the operator's AST node, so it depends on getOperation
        // finding an operator child.
        return getOperation().getNode().getElementType();
    }

    public @NotNull PsiElement getOperation() {
        // Index 0 picks the first matching child, so only the leftmost operator token directly
        // under this node counts.
        PsiElement operationElement = RubyPsiUtil.getChildByFilter(this, BNF.tBINARY_OPS, 0);
        assert operationElement != null: "No binary operation found for expression " + getText() + " in " + getContainingFile().getName();
        return operationElement;
    }


    public @NotNull RPsiElement getLeftOperand() {
        // Nearest earlier sibling of RPsiElement type; @NotNull assumes a left operand always
        // precedes the operator.
        return PsiTreeUtil.getPrevSiblingOfType(getOperation(), RPsiElement.class);
    }

    public @Nullable RPsiElement getRightOperand() {
        // Null when no RPsiElement sibling follows the operator.
        return PsiTreeUtil.getNextSiblingOfType(getOperation(), RPsiElement.class);
    }

    public  PsiReference getReference() {
        // Built once and cached with this element as its dependency, instead of creating a new
        // RQualifiedReference on every call.
        return CachedValuesManager.getCachedValue(this, () -> CachedValueProvider.Result.create(getReferenceInner(), this));
    }

    private PsiReference getReferenceInner() {
        final RPsiElement lhs = getLeftOperand();
        // this processing is needed for negation method
        if (getOperation().getText().equals(RubyTokenTypes.tNEQ.toString())) {
            return new RQualifiedReference(this, lhs, getOperation(), RubyTokenTypes.tEQ.toString());
        }
        else if (getOperation().getText().equals(RubyTokenTypes.tNMATCH.toString())) {
            return new RQualifiedReference(this, lhs, getOperation(), RubyTokenTypes.tMATCH.toString());
        }
        else {
            // Other operators use the three-argument constructor, with no substituted name.
            return new RQualifiedReference(this, lhs, getOperation());
        }
    }

    public @NotNull RType getType () {
        return TypeInferenceContext.getCachedOrComputeType(this);
    }
}
