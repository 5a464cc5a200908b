/*
 * Codec for one kind of symbolic expression. deserialize resolves references to other expressions
 * through the id map, so referenced expressions must already be in the map when a dependent
 * expression is read.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression;

import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;

import java.io.IOException;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public interface SymbolicExpressionSerializationHelper<T extends SymbolicExpression> {
  void serialize(@NotNull T symbolicExpression,
                 @NotNull StubOutputStream outputStream) throws IOException;

  T deserialize(@NotNull StubInputStream inputStream,
                @NotNull Map<Integer, SymbolicExpression> id2SymbolicExpression) throws IOException;
}
