/*
 * Represents the symbolic negation of a single operand expression. A factory folds known boolean
 * constants instead of building a node. A node is written to a stub stream as its own id, the
 * operand's id and then the base attributes. Reading it back resolves the operand id through a map
 * of expressions already read.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression;

import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.SymbolicExpressionProvider;

public class NegationSymbolicExpressionImpl extends SymbolicExpressionBase implements NegationSymbolicExpression {
    @NotNull
    private final SymbolicExpression myOperand;

    /**
     * Stateless singleton codec: serialize writes its own id, the operand id and then the
     * attributes, and deserialize must read them in that same order.
     */
    public enum NegationSymbolicExpressionSerializationHelper implements SymbolicExpressionSerializationHelper<NegationSymbolicExpressionImpl> {
        INSTANCE;

        @Override
        public void serialize(@NotNull NegationSymbolicExpressionImpl symbolicExpression, @NotNull StubOutputStream outputStream) throws IOException {
            outputStream.writeVarInt(symbolicExpression.getId());
            outputStream.writeVarInt(symbolicExpression.getOperand().getId());
            symbolicExpression.serializeAttributes(outputStream);
        }

        @Override
        public NegationSymbolicExpressionImpl deserialize(@NotNull StubInputStream inputStream, @NotNull Map<Integer, SymbolicExpression> id2SymbolicExpression) throws IOException {
            final int id = inputStream.readVarInt();
            // The operand is looked up by its id in the map of expressions read so far, so it must
            // be deserialized before this node.
            SymbolicExpression operand = id2SymbolicExpression.get(inputStream.readVarInt());
            NegationSymbolicExpressionImpl symbolicExpression = new NegationSymbolicExpressionImpl(id, operand);
            symbolicExpression.deserializeAttributes(inputStream);
            return symbolicExpression;
        }
    }

    /**
     * Private, so new nodes come only from the factory, which folds constants, or from the
     * serialization helper.
     */
    private NegationSymbolicExpressionImpl(int id, @NotNull SymbolicExpression operand) {
        super(id);
        myOperand = operand;
    }

    @NotNull
    @Override
    public SymbolicExpression getOperand() {
        return myOperand;
    }

    @NotNull
    @Override
    public List<SymbolicExpression> getChildren() {
        return Collections.singletonList(this.myOperand);
    }

    @NotNull
    @Override
    public SymbolicExpressionSerializationHelper<NegationSymbolicExpressionImpl> getSerializationHelper() {
        return NegationSymbolicExpressionSerializationHelper.INSTANCE;
    }

    @Override
    public <T> T accept(@NotNull SymbolicExpressionVisitor<T> visitor) {
        return visitor.visitNegationSymbolicExpression(this);
    }

    @Override
    public int getRetainedSize() {
        // Counts this node plus the operand's whole subtree: negating a leaf of size 1 gives 2,
        // and negating that negation gives 3.
        return this.myOperand.getRetainedSize() + 1;
    }

    @NotNull
    public static SymbolicExpression tryCreateUnarySymbolicExpression(int id, @NotNull SymbolicExpression operand, @NotNull SymbolicExpressionProvider provider)
    {
        // Constants are matched by identity against the provider's shared instances, so only those
        // exact objects fold; negating true yields false.
        if(operand == provider.getTrueSymbolicExpression()){
            return provider.getFalseSymbolicExpression();
        }
        // False and nil are both falsy, so negating either folds to true; any other operand gets a
        // new node with the given id.
        if(operand == provider.getFalseSymbolicExpression() || operand == provider.getNilSymbolicExpression()){
            return provider.getTrueSymbolicExpression();
        }

        return new NegationSymbolicExpressionImpl(id, operand);
    }
}
