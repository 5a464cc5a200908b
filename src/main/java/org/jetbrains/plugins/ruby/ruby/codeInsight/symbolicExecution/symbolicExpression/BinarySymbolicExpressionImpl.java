/*
 * Represents a binary operation node (two operands plus an operation kind), caches its retained
 * size at construction, and writes it to or reads it from stub streams through a single shared
 * helper. Serialization stores only the ids of the operands, not their contents, so
 * deserialization looks each operand up in a map of expressions already read. Operands must
 * therefore be deserialized before any node that refers to them. Base-class attributes follow the
 * fixed fields in both directions, so that order must stay the same.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression;

import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class BinarySymbolicExpressionImpl extends SymbolicExpressionBase implements BinarySymbolicExpression {
  @NotNull
  private final SymbolicExpression myLeftOperand;
  @NotNull
  private final SymbolicExpression myRightOperand;
  @NotNull
  private final OperationKind myOperationKind;
  /**
   * Computed once from the operands' sizes, so it does not change after construction.
   */
  private final int myRetainedSize;

  public BinarySymbolicExpressionImpl(int id,
                                      @NotNull SymbolicExpression leftOperand,
                                      @NotNull SymbolicExpression rightOperand,
                                      @NotNull OperationKind kind) {
    super(id);
    myLeftOperand = leftOperand;
    myRightOperand = rightOperand;
    myOperationKind = kind;
    // Counts this node plus both subtrees, for example two local variables of size 1 each give 1 +
    // 1 + 1 = 3. A subexpression used as both operands is counted twice.
    myRetainedSize = 1 + leftOperand.getRetainedSize() + rightOperand.getRetainedSize();
  }

  @Override
  @NotNull
  public SymbolicExpression getLeftOperand() {
    return myLeftOperand;
  }

  @Override
  @NotNull
  public SymbolicExpression getRightOperand() {
    return myRightOperand;
  }

  @Override
  @NotNull
  public OperationKind getOperationKind() {
    return myOperationKind;
  }

  @NotNull
  @Override
  public SymbolicExpressionSerializationHelper<BinarySymbolicExpressionImpl> getSerializationHelper() {
    return BinarySymbolicExpressionSerializationHelper.INSTANCE;
  }

  @Override
  public <T> T accept(@NotNull SymbolicExpressionVisitor<T> visitor) {
    return visitor.visitBinarySymbolicExpression(this);
  }

  @Override
  @NotNull
  public List<SymbolicExpression> getChildren() {
    // Left operand comes before right, matching the order in which the operands are serialized.
    return Arrays.asList(myLeftOperand, myRightOperand);
  }

  @Override
  public int getRetainedSize() {
    return myRetainedSize;
  }

  public enum BinarySymbolicExpressionSerializationHelper implements SymbolicExpressionSerializationHelper<BinarySymbolicExpressionImpl> {
    INSTANCE;

    @Override
    public void serialize(@NotNull final BinarySymbolicExpressionImpl symbolicExpression, @NotNull final StubOutputStream outputStream)
      throws IOException {
      // The write order (id, left id, right id, kind name, attributes) must match the read order
      // in deserialize exactly.
      outputStream.writeVarInt(symbolicExpression.getId());
      outputStream.writeVarInt(symbolicExpression.getLeftOperand().getId());
      outputStream.writeVarInt(symbolicExpression.getRightOperand().getId());
      // Stores the enum constant name, so renaming or removing a constant makes valueOf fail on
      // data written earlier.
      outputStream.writeName(symbolicExpression.getOperationKind().name());
      symbolicExpression.serializeAttributes(outputStream);
    }

    @Override
    public BinarySymbolicExpressionImpl deserialize(@NotNull final StubInputStream inputStream,
                                                    @NotNull final Map<Integer, SymbolicExpression> id2SymbolicExpression)
      throws IOException {
      final int id = inputStream.readVarInt();
      // Operand ids must already be keys in the map, so the operands have to be read before this
      // node.
      final SymbolicExpression leftOperand = id2SymbolicExpression.get(inputStream.readVarInt());
      final SymbolicExpression rightOperand = id2SymbolicExpression.get(inputStream.readVarInt());
      final OperationKind operationKind = OperationKind.valueOf(inputStream.readNameString());

      BinarySymbolicExpressionImpl binarySymbolicExpression = new BinarySymbolicExpressionImpl(id,
                                                                                               leftOperand,
                                                                                               rightOperand,
                                                                                               operationKind);
      binarySymbolicExpression.deserializeAttributes(inputStream);
      return binarySymbolicExpression;
    }
  }
}
