/*
 * Ruby logical binary-expression node whose type comes from both operands through
 * RTypeFactory.createOrType, with type caching left to TypeInferenceContext. A static table pairs
 * each logical operator with its switched partner for callers that swap an operation.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;

import gnu.trove.THashMap;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeFactory;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.TypeInferenceContext;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RBoolBinExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RBoolBinExpressionImpl extends RBinaryExpressionBase implements RBoolBinExpression {
    public RBoolBinExpressionImpl(ASTNode node) {
        super(node);
    }

    /**
     * Filled once in the static block and only read afterwards; symbolic operators pair with
     * symbolic ones and keyword operators with keyword ones, so tAND goes to tOR and kAND to kOR.
     */
    private static final Map<IElementType, IElementType> ourLogicalMatchings = new THashMap<>();
    static {
        ourLogicalMatchings.put(RubyTokenTypes.tAND, RubyTokenTypes.tOR);
        ourLogicalMatchings.put(RubyTokenTypes.tOR, RubyTokenTypes.tAND);
        ourLogicalMatchings.put(RubyTokenTypes.kAND, RubyTokenTypes.kOR);
        ourLogicalMatchings.put(RubyTokenTypes.kOR, RubyTokenTypes.kAND);
    }

    public @NotNull RType getType () {
        return TypeInferenceContext.getCachedOrComputeType(this);
    }

    public @NotNull RType computeType() {
        // Passes both operands as found by the base class; the right one may be null when nothing
        // follows the operator.
        return RTypeFactory.createOrType(getLeftOperand(), getRightOperand());
    }

    @Override
    public void accept(@NotNull PsiElementVisitor visitor) {
        if (visitor instanceof RubyElementVisitor) {
            ((RubyElementVisitor)visitor).visitRBoolBinExpression(this);
        } else {
            super.accept(visitor);
        }
    }

    public static @Nullable IElementType getSwitchedOperation(@NotNull IElementType operation) {
        // Returns the partner for the four mapped keys, for example kOR gives kAND, and null for
        // any other token type.
        return ourLogicalMatchings.get(operation);
    }
}
