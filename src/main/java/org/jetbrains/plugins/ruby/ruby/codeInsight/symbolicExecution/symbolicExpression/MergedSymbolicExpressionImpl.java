/*
 * Represents a merge of several component expressions and keeps the given list as both its
 * components and its children. The retained size is summed once from the components at
 * construction. Serialization writes the id, the component count and each component id, then the
 * attributes. Deserialization resolves those ids through a map of expressions already read, so
 * every component must be read before the merge node.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression;

import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class MergedSymbolicExpressionImpl extends SymbolicExpressionBase implements MergedSymbolicExpression {
  @NotNull
  private final List<SymbolicExpression> myComponents;
  /**
   * Fixed at construction, so later changes to the components list are not reflected here.
   */
  private final int myRetainedSize;

  public MergedSymbolicExpressionImpl(int id, @NotNull List<SymbolicExpression> components) {
    super(id);
    myComponents = components;
    // Unlike a binary node, this sum does not add 1 for the merge node itself. Components of sizes
    // 1 and 3 give 4, and an empty list gives 0.
    myRetainedSize = components.stream().mapToInt(it -> it.getRetainedSize()).sum();
  }

  @Override
  @NotNull
  public List<SymbolicExpression> getComponents() {
    return myComponents;
  }

  @NotNull
  @Override
  public List<SymbolicExpression> getChildren() {
    // Returns the same list instance as getComponents.
    return myComponents;
  }

  @NotNull
  @Override
  public SymbolicExpressionSerializationHelper<MergedSymbolicExpressionImpl> getSerializationHelper() {
    return MergedSymbolicExpressionSerializationHelper.INSTANCE;
  }

  @Override
  public <T> T accept(@NotNull SymbolicExpressionVisitor<T> visitor) {
    return visitor.visitMergedSymbolicExpression(this);
  }

  @Override
  public int getRetainedSize() {
    return myRetainedSize;
  }

  public enum MergedSymbolicExpressionSerializationHelper implements SymbolicExpressionSerializationHelper<MergedSymbolicExpressionImpl> {
    INSTANCE;

    @Override
    public void serialize(@NotNull MergedSymbolicExpressionImpl symbolicExpression, @NotNull StubOutputStream outputStream) throws IOException {
      outputStream.writeVarInt(symbolicExpression.getId());
      // The count is written before the ids so that deserialize knows how many ids to read.
      outputStream.writeVarInt(symbolicExpression.getComponents().size());
      for (SymbolicExpression it : symbolicExpression.getComponents()) {
        outputStream.writeVarInt(it.getId());
      }
      symbolicExpression.serializeAttributes(outputStream);
    }

    @Override
    public MergedSymbolicExpressionImpl deserialize(@NotNull StubInputStream inputStream,
                                                    @NotNull Map<Integer, SymbolicExpression> id2SymbolicExpression) throws IOException {
      int id = inputStream.readVarInt();
      int componentsCount = inputStream.readVarInt();
      // Presized to the stored count, and components are added in their written order.
      List<SymbolicExpression> components = new ArrayList<>(componentsCount);
      for (int i = 0; i < componentsCount; i++) {
        // Each id is looked up independently, so a repeated id adds the same component twice.
        components.add(id2SymbolicExpression.get(inputStream.readVarInt()));
      }

      MergedSymbolicExpressionImpl mergedSymbolicExpression = new MergedSymbolicExpressionImpl(id, components);
      mergedSymbolicExpression.deserializeAttributes(inputStream);
      return mergedSymbolicExpression;
    }
  }
}
