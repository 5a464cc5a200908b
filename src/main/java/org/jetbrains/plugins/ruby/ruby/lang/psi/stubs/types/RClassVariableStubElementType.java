/*
 * Builds, stores and indexes stubs for Ruby class variables. createStub records the name, the
 * declaration flag and the symbolic expression assigned to the variable. serialize writes the
 * name, the boolean, then a one-element expression collection; deserialize reads them back in that
 * same order. shouldCreateStub limits stubs to declaration nodes, and indexStub registers the
 * symbol name and two resolution keys per variable.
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
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.SymbolicExpressionUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.variables.fields.RClassVariableImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyResolutionIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubySymbolNameIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RClassVariableStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RubyStubElementType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.impl.RClassVariableStubImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RClassVariable;

public class RClassVariableStubElementType extends RubyStubElementType<RClassVariableStub, RClassVariable> {
  public RClassVariableStubElementType(@NonNls final String debugName) {
    super(debugName);
  }

  @Override
  public PsiElement createElement(final ASTNode node) {
    return new RClassVariableImpl(node);
  }

  @Override
  public RClassVariable createPsi(@NotNull RClassVariableStub stub) {
    return new RClassVariableImpl(stub);
  }

  @Override
  @NotNull
  public RClassVariableStub createStub(@NotNull RClassVariable psi, StubElement parentStub) {
    return new RClassVariableStubImpl(parentStub, StringRef.fromString(psi.getName()),
                                      psi.isDeclaration(),
                                      SummaryUtil.getSymbolicExpression(psi));
  }

  @Override
  public void serialize(@NotNull final RClassVariableStub stub, @NotNull final StubOutputStream dataStream)
      throws IOException {
    dataStream.writeName(stub.getName());
    dataStream.writeBoolean(stub.isDeclaration());
    // The expression serializer takes a collection, so the single expression is wrapped in a
    // singleton; deserializeLastExpression on the read side unwraps it again.
    SymbolicExpressionUtil.serialize(Collections.singleton(stub.getAssignedSymbolicExpression()), dataStream);
  }

  @Override
  @NotNull
  public RClassVariableStub deserialize(@NotNull final StubInputStream dataStream, final StubElement parentStub)
      throws IOException {
    return new RClassVariableStubImpl(parentStub, dataStream.readName(), dataStream.readBoolean(),
                                      SymbolicExpressionUtil.deserializeLastExpression(dataStream));
  }

  /**
   * Only nodes whose PSI is a declaration get a stub; other class-variable occurrences produce no
   * stub and so are never indexed.
   */
  public boolean shouldCreateStub(ASTNode node) {
    return RubyPsiUtil.isDeclaration(node.getPsi());
  }

  @Override
  public void indexStub(@NotNull final RClassVariableStub stub, @NotNull final IndexSink sink) {
    final FQN fqn = stub.getFQNWithNesting();
    final String name = fqn.getShortName();

    sink.occurrence(RubySymbolNameIndex.KEY, name);
    RubyResolutionIndex.sink(fqn, sink);

    // Concatenates the caller of the FQN's caller with its short name, so the variable is indexed
    // a second time under a key that leaves out the FQN's caller segment; with segments A, B, @@x
    // the second key is A, @@x.
    final FQN shortName = FQN.Builder.concat(fqn.getCallerFQN().getCallerFQN(), fqn.getShortName());
    RubyResolutionIndex.sink(shortName, sink);
  }
}
