/*
 * Represents a local variable as a leaf node that carries only its id and base-class attributes.
 * It has no children and a retained size of 1, which feeds the size sums of enclosing nodes. Its
 * helper writes the id and then the attributes. Because a leaf references no other node, the map
 * passed to deserialize is ignored.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression;

import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public final class LocalSymbolicVariableImpl extends SymbolicExpressionBase implements LocalSymbolicVariable {
  public LocalSymbolicVariableImpl(int id) {
    super(id);
  }

  @NotNull
  @Override
  public SymbolicExpressionSerializationHelper<LocalSymbolicVariableImpl> getSerializationHelper() {
    return LocalSymbolicVariableSerializationHelper.INSTANCE;
  }

  @Override
  public <T> T accept(@NotNull SymbolicExpressionVisitor<T> visitor) {
    return visitor.visitLocalSymbolicExpression(this);
  }

  @Override
  public int getRetainedSize() {
    // A leaf counts as one node, so a binary node over two locals reports 3.
    return 1;
  }

  @Override
  @NotNull
  public List<SymbolicExpression> getChildren() {
    return Collections.emptyList();
  }

  public enum LocalSymbolicVariableSerializationHelper implements SymbolicExpressionSerializationHelper<LocalSymbolicVariableImpl> {
    INSTANCE;

    @Override
    public void serialize(@NotNull LocalSymbolicVariableImpl symbolicExpression, @NotNull StubOutputStream outputStream) throws IOException {
      outputStream.writeVarInt(symbolicExpression.getId());
      symbolicExpression.serializeAttributes(outputStream);
    }

    @Override
    public LocalSymbolicVariableImpl deserialize(@NotNull final StubInputStream inputStream,
                                                 @NotNull Map<Integer, SymbolicExpression> unused) throws IOException {
      // Reads the id first and the attributes second, mirroring serialize.
      final int id = inputStream.readVarInt();
      final LocalSymbolicVariableImpl localSymbolicVariable = new LocalSymbolicVariableImpl(id);
      localSymbolicVariable.deserializeAttributes(inputStream);
      return localSymbolicVariable;
    }
  }
}
