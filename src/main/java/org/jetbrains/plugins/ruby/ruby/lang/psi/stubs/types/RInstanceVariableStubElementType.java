/*
 * Builds, stores and indexes stubs for Ruby instance variables, each holding a name, a declaration
 * flag, a YARD type and an assigned symbolic expression. createStub reads these from the PSI, and
 * serialize and deserialize must keep the same field order. In the stream the type comes before
 * the expression, while the stub constructor takes the expression first. indexStub records only
 * declarations in the name and resolution indices, but records every instance variable, declared
 * or not, in the all-instance-variables index.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.types;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.util.io.StringRef;

import java.io.IOException;
import java.util.Collections;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.summary.SummaryUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.SymbolicExpression;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.SymbolicExpressionUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.serializable.SerializableType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.serializable.SerializableTypeUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.variables.fields.RInstanceVariableImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyAllInstanceVariablesIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyResolutionIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubySymbolNameIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RInstanceVariableStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RubyStubElementType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.impl.RInstanceVariableStubImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RInstanceVariable;

public class RInstanceVariableStubElementType extends RubyStubElementType<RInstanceVariableStub, RInstanceVariable> {
  public RInstanceVariableStubElementType(@NonNls String debugName) {
    super(debugName);
  }

  @Override
  public PsiElement createElement(ASTNode node) {
    return new RInstanceVariableImpl(node);
  }

  @Override
  public RInstanceVariable createPsi(@NotNull RInstanceVariableStub stub) {
    return new RInstanceVariableImpl(stub);
  }

  @Override
  @NotNull
  public RInstanceVariableStub createStub(@NotNull RInstanceVariable psi, StubElement parentStub) {
    // The YARD type taken from the PSI is stored alongside the symbolic expression of the value
    // assigned to the variable.
    return new RInstanceVariableStubImpl(parentStub, StringRef.fromString(psi.getName()), psi.isDeclaration(),
                                         SummaryUtil.getSymbolicExpression(psi), psi.getYardType());
  }

  @Override
  public void serialize(@NotNull RInstanceVariableStub stub, @NotNull StubOutputStream dataStream) throws IOException {
    dataStream.writeName(stub.getName());
    dataStream.writeBoolean(stub.isDeclaration());
    // The YARD type is written before the expression, so deserialize has to read it in that same
    // position.
    SerializableTypeUtil.serialize(dataStream, stub.getYardType());
    SymbolicExpressionUtil.serialize(Collections.singleton(stub.getAssignedSymbolicExpression()), dataStream);

  }

  @Override
  @NotNull
  public RInstanceVariableStub deserialize(@NotNull final StubInputStream dataStream,
                                           final StubElement parentStub) throws IOException {
    final StringRef name = dataStream.readName();
    final boolean isDeclaration = dataStream.readBoolean();
    // Reads the type third, matching serialize, even though the constructor below takes it as the
    // last argument.
    final SerializableType type = SerializableTypeUtil.deserialize(dataStream);
    final SymbolicExpression rhs = SymbolicExpressionUtil.deserializeLastExpression(dataStream);
    return new RInstanceVariableStubImpl(parentStub, name, isDeclaration, rhs, type);
  }

  @Override
  public void indexStub(@NotNull RInstanceVariableStub stub, @NotNull IndexSink sink) {
    // The FQN includes the enclosing nesting, and both its short name and its caller part are used
    // below.
    FQN fqn = stub.getFQNWithNesting();
    // Only declarations are findable by name or by resolution; plain reads of an instance variable
    // are left out of those two indices.
    if (stub.isDeclaration()) {
      sink.occurrence(RubySymbolNameIndex.KEY, fqn.getShortName());
      RubyResolutionIndex.sink(fqn, sink);
    }
    // Every stub is keyed by the full path of its caller FQN, so one key collects all instance
    // variables seen under the same owner.
    sink.occurrence(RubyAllInstanceVariablesIndex.KEY, fqn.getCallerFQN().getFullPath());
  }
}
