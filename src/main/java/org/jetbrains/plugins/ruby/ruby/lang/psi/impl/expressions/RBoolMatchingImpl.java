/*
 * Ruby comparison and match expression node whose type is always the bool type, whatever its
 * operands. Three static tables, filled once, describe the operators for callers that rewrite
 * them. One table gives the negated operator, one the operator after swapping the operands, and
 * one marks the operators whose operands can be swapped unchanged. isSymmetricOperation uses the
 * negation table's keys to decide which operators it can judge at all.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.ThreeState;

import gnu.trove.THashMap;
import gnu.trove.THashSet;

import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeFactory;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.TypeInferenceContext;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RBoolMatchingExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RBoolMatchingImpl extends RBinaryExpressionBase implements RBoolMatchingExpression {
    public RBoolMatchingImpl(ASTNode node) {
        super(node);
    }

    /**
     * Logical negation partner, so `a > b` negated is `a <= b`, giving tGT to tLEQ; every key also
     * appears as a value, and its eight keys define the known operators.
     */
    private final static Map<IElementType, IElementType> ourOppositeMatchings = new THashMap<>();

    /**
     * Partner after swapping the operands: `a > b` equals `b < a`, so tGT maps to tLT; the
     * equality and match operators have no entry.
     */
    private final static Map<IElementType, IElementType> ourReversedMatchings = new THashMap<>();

    /**
     * The four operators, out of the eight known, that the code treats as unchanged when their
     * operands are swapped.
     */
    private final static Set<IElementType> ourSymmetricMatchings = new THashSet<>();

    static {
        ourOppositeMatchings.put(RubyTokenTypes.tEQ, RubyTokenTypes.tNEQ);
        ourOppositeMatchings.put(RubyTokenTypes.tNEQ, RubyTokenTypes.tEQ);
        ourOppositeMatchings.put(RubyTokenTypes.tGT, RubyTokenTypes.tLEQ);
        ourOppositeMatchings.put(RubyTokenTypes.tLEQ, RubyTokenTypes.tGT);
        ourOppositeMatchings.put(RubyTokenTypes.tGEQ, RubyTokenTypes.tLT);
        ourOppositeMatchings.put(RubyTokenTypes.tLT, RubyTokenTypes.tGEQ);
        ourOppositeMatchings.put(RubyTokenTypes.tMATCH, RubyTokenTypes.tNMATCH);
        ourOppositeMatchings.put(RubyTokenTypes.tNMATCH, RubyTokenTypes.tMATCH);

        ourReversedMatchings.put(RubyTokenTypes.tGT, RubyTokenTypes.tLT);
        ourReversedMatchings.put(RubyTokenTypes.tLT, RubyTokenTypes.tGT);
        ourReversedMatchings.put(RubyTokenTypes.tGEQ, RubyTokenTypes.tLEQ);
        ourReversedMatchings.put(RubyTokenTypes.tLEQ, RubyTokenTypes.tGEQ);

        ourSymmetricMatchings.add(RubyTokenTypes.tEQ);
        ourSymmetricMatchings.add(RubyTokenTypes.tNEQ);
        ourSymmetricMatchings.add(RubyTokenTypes.tMATCH);
        ourSymmetricMatchings.add(RubyTokenTypes.tNMATCH);
    }

    public @NotNull RType getType () {
        return TypeInferenceContext.getCachedOrComputeType(this);
    }

    public @NotNull RType computeType() {
        // Built from the project alone; the operands are never inspected.
        return RTypeFactory.createBoolType(getProject());
    }

    @Override
    public void accept(@NotNull PsiElementVisitor visitor) {
        if (visitor instanceof RubyElementVisitor) {
            ((RubyElementVisitor)visitor).visitRBoolMatchingExpression(this);
        } else {
            super.accept(visitor);
        }
    }

    public static @Nullable IElementType getOppositeOperation(@NotNull IElementType matchingOperation) {
        // Null for any token type outside the eight known operators.
        return ourOppositeMatchings.get(matchingOperation);
    }

    public static @Nullable IElementType getReversedComparisonOperation(@NotNull IElementType matchingOperation) {
        // Null for the equality and match operators as well as for unknown tokens.
        return ourReversedMatchings.get(matchingOperation);
    }

    public static @NotNull ThreeState isSymmetricOperation(@NotNull IElementType matchingOperation) {
        // For tGT, the key is known but not in the symmetric set, giving NO; for tEQ it gives YES;
        // for a token such as tAND, which is not a key, it gives UNSURE.
        return !ourOppositeMatchings.containsKey(matchingOperation) ? ThreeState.UNSURE :
                ThreeState.fromBoolean(ourSymmetricMatchings.contains(matchingOperation));
    }
}
