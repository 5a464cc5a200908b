/*
 * Represents a conditional merge of two values selected by a condition, as happens where two
 * branches join. The factory skips building a node when the condition is the provider's true,
 * false or nil constant, returning the chosen branch instead. Otherwise it builds a node with an
 * id taken from a supplier. Serialization writes the node id, then the condition, then and else
 * ids, then the base attributes. Deserialization reads these back in that order and resolves the
 * children through a map of expressions already read.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression;

import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.SymbolicExpressionProvider;

final public class PhiSymbolicExpressionImpl extends SymbolicExpressionBase implements PhiSymbolicExpression {

    @NotNull
    private final SymbolicExpression myCondition;
    @NotNull
    private final SymbolicExpression myThen;
    @NotNull
    private final SymbolicExpression myElse;

    /**
     * Stateless singleton codec: the write order in serialize and the read order in deserialize
     * must stay identical.
     */
    public enum PhiSymbolicExpressionSerializationHelper implements SymbolicExpressionSerializationHelper<PhiSymbolicExpressionImpl> {
        INSTANCE;

        @Override
        public void serialize(@NotNull PhiSymbolicExpressionImpl symbolicExpression, @NotNull StubOutputStream outputStream) throws IOException {
            outputStream.writeVarInt(symbolicExpression.getId());
            outputStream.writeVarInt(symbolicExpression.getCondition().getId());
            outputStream.writeVarInt(symbolicExpression.getThenSymbolicExpression().getId());
            outputStream.writeVarInt(symbolicExpression.getElseSymbolicExpression().getId());
            symbolicExpression.serializeAttributes(outputStream);
        }

        @Override
        public PhiSymbolicExpressionImpl deserialize(@NotNull StubInputStream inputStream, @NotNull Map<Integer, SymbolicExpression> id2SymbolicExpression) throws IOException {
            final int id = inputStream.readVarInt();
            // Each child is resolved by id from the map of previously read expressions, so all
            // three must be serialized before this node.
            SymbolicExpression conditionSymbolicExpression = id2SymbolicExpression.get(inputStream.readVarInt());
            SymbolicExpression thenSymbolicExpression = id2SymbolicExpression.get(inputStream.readVarInt());
            SymbolicExpression elseSymbolicExpression = id2SymbolicExpression.get(inputStream.readVarInt());
            PhiSymbolicExpressionImpl symbolicExpression = new PhiSymbolicExpressionImpl(id, conditionSymbolicExpression, thenSymbolicExpression, elseSymbolicExpression);
            symbolicExpression.deserializeAttributes(inputStream);
            return symbolicExpression;
        }
    }

    private PhiSymbolicExpressionImpl(int id,
                                      @NotNull SymbolicExpression condition,
                                      @NotNull SymbolicExpression then,
                                      @NotNull SymbolicExpression anElse) {
        super(id);
        myCondition = condition;
        myThen = then;
        myElse = anElse;

    }

    @NotNull
    @Override
    public SymbolicExpression getCondition() {
        return myCondition;
    }

    @NotNull
    @Override
    public SymbolicExpression getThenSymbolicExpression() {
        return this.myThen;
    }

    @NotNull
    @Override
    public SymbolicExpression getElseSymbolicExpression() {
        return this.myElse;
    }

    @NotNull
    @Override
    public List<SymbolicExpression> getChildren() {
        // Includes the condition, unlike getComponents, which returns only the two merged values.
        return Arrays.asList(myCondition, myThen, myElse);
    }

    @NotNull
    @Override
    public SymbolicExpressionSerializationHelper<?> getSerializationHelper() {
        return PhiSymbolicExpressionSerializationHelper.INSTANCE;
    }

    @Override
    public <T> T accept(@NotNull SymbolicExpressionVisitor<T> visitor) {
        return visitor.visitPhiSymbolicExpression(this);
    }

    @Override
    public int getRetainedSize() {
        // Adds this node to all three subtrees: with three leaves of size 1 the result is 4, and a
        // subtree reachable through two children is counted twice.
        return 1 + myCondition.getRetainedSize() + myThen.getRetainedSize() + myElse.getRetainedSize();
    }

    @NotNull
    @Override
    public List<SymbolicExpression> getComponents() {
        // Only the merged alternatives, in then-else order; the condition is left out.
        return Arrays.asList(this.myThen, this.myElse);
    }

    /**
     * Branches arrive as suppliers, so a constant condition evaluates only the chosen branch, and
     * the id supplier is called only when a new node is actually built.
     */
    @NotNull
    public static SymbolicExpression tryCreatePhiSymbolicExpression(@NotNull Supplier<Integer> idSupplier,
                                                                    @NotNull SymbolicExpression condition,
                                                                    @NotNull Supplier<? extends SymbolicExpression> thenExpr,
                                                                    @NotNull Supplier<? extends SymbolicExpression> elseExpr,
                                                                    @NotNull SymbolicExpressionProvider provider) {
        // An identity match against the provider's true constant returns the then value directly,
        // with no node built.
        if(condition == provider.getTrueSymbolicExpression()){
            return thenExpr.get();
        }

        // False and nil are both falsy and select the else value.
        if(condition == provider.getFalseSymbolicExpression() || condition == provider.getNilSymbolicExpression()){
            return elseExpr.get();
        }
        // Then is evaluated before else, and both are computed only when the condition is not a
        // known constant.
        SymbolicExpression thenSymbolicExpression = thenExpr.get();
        SymbolicExpression elseSymbolicExpression = elseExpr.get();
        return new PhiSymbolicExpressionImpl(idSupplier.get(),
                                             condition,
                                             thenSymbolicExpression, elseSymbolicExpression);
    }
}
