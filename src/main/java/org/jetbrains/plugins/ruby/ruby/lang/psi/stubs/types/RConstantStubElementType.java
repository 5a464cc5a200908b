/*
 * Handles stubs for Ruby constants. createStub keeps the FQN, whether the PSI is a declaration,
 * and the symbolic expression assigned to the constant. serialize writes the FQN, the boolean,
 * then a singleton expression collection, and deserialize reads them in that same order.
 * shouldCreateStub admits only nodes whose PSI is a declaring RConstant, and indexStub adds name
 * and resolution entries only for stubs flagged as declarations.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.types;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;

import java.io.IOException;
import java.util.Collections;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.summary.SummaryUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.SymbolicExpressionUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.variables.RConstantImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyClassModuleNameIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyResolutionIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubySymbolNameIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RConstantStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RubyStubElementType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.impl.RConstantStubImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;

public class RConstantStubElementType extends RubyStubElementType<RConstantStub, RConstant> {
  public RConstantStubElementType(@NonNls final String debugName) {
    super(debugName);
  }

  @Override
  public PsiElement createElement(final ASTNode node) {
    return new RConstantImpl(node);
  }

  @Override
  public RConstant createPsi(@NotNull RConstantStub stub) {
    return new RConstantImpl(stub);
  }

  @Override
  @NotNull
  public RConstantStub createStub(@NotNull RConstant psi, StubElement parentStub) {
    // The flag comes from RubyPsiUtil.isDeclaration, not from RConstant.isDeclaration used in
    // shouldCreateStub; indexStub later checks this stored flag.
    boolean isDeclaration = RubyPsiUtil.isDeclaration(psi);
    return new RConstantStubImpl(parentStub, psi.getFQN(), isDeclaration, SummaryUtil.getSymbolicExpression(psi));
  }

  @Override
  public void serialize(@NotNull final RConstantStub stub, @NotNull final StubOutputStream dataStream) throws IOException {
    FQN.Serialization.serialize(stub.getFQN(), dataStream);
    dataStream.writeBoolean(stub.isDeclaration());
    // The expression serializer expects a collection, hence the singleton; deserialize recovers
    // the value with deserializeLastExpression.
    SymbolicExpressionUtil.serialize(Collections.singleton(stub.getAssignedSymbolicExpression()), dataStream);
  }

  @Override
  @NotNull
  public RConstantStub deserialize(@NotNull final StubInputStream dataStream, final StubElement parentStub) throws IOException {
    FQN fqn = FQN.Serialization.deserialize(dataStream);
    boolean isDeclaration = dataStream.readBoolean();
    return new RConstantStubImpl(parentStub, fqn, isDeclaration,
                                 SymbolicExpressionUtil.deserializeLastExpression(dataStream));
  }

  @Override
  public void indexStub(@NotNull final RConstantStub stub, @NotNull final IndexSink sink) {
    // Stubs not flagged as declarations contribute no index entries.
    if (stub.isDeclaration()) {
      final String name = stub.getName();
      // A null name skips indexing entirely, including the resolution entry, even though the FQN
      // itself is available.
      if (name != null) {
        sink.occurrence(RubySymbolNameIndex.KEY, name);
        sink.occurrence(RubyClassModuleNameIndex.KEY, name);
        // The name indexes use the plain name, while resolution uses the nesting-aware FQN.
        RubyResolutionIndex.sink(stub.getFQNWithNesting(), sink);
      }
    }
  }

  public boolean shouldCreateStub(final ASTNode node) {
    final PsiElement psi = node.getPsi();
    // The instanceof test makes any non-constant PSI return false instead of failing on the cast.
    return psi instanceof RConstant && ((RConstant)psi).isDeclaration();
  }
}
