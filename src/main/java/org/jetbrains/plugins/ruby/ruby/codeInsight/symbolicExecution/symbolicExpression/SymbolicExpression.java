/*
 * Contract for a node in a symbolic expression tree: an integer id, children for traversal, a
 * visitor entry point, a per-node attribute store keyed by AttributeKey, a serialization codec and
 * a retained size.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.attribute.AttributeKey;

public interface SymbolicExpression {
  /**
   * Written in place of an id when a reference is absent, as for a call without a receiver.
   */
  int INVALID_ID = 0;

  int getId();

  @NotNull
  List<SymbolicExpression> getChildren();

  @NotNull
  SymbolicExpressionSerializationHelper<?> getSerializationHelper();

  <T> T accept(@NotNull SymbolicExpressionVisitor<T> visitor);

  @Nullable <T> T getAttributeValue(@NotNull AttributeKey<T> attributeKey);

  <T> void setAttributeValue(@NotNull AttributeKey<T> attributeKey, @NotNull T value);

  <T> void removeAttribute(@NotNull AttributeKey<T> attributeKey);

  int getRetainedSize();
}
