/*
 * Builds, stores and indexes stubs for Ruby global variables, which come in three kinds: plain
 * globals, back-references and nth-references. createElement takes the kind from the node's first
 * child token. createStub captures the name, help text, kind, declaration flag and assigned
 * symbolic expression, and serialize and deserialize must write and read these fields in the same
 * order. The kind is stored as a small integer through a bidirectional map. indexStub puts every
 * global under one shared pseudo-FQN, so all globals resolve in a single namespace, and
 * shouldCreateStub limits stubs to nodes whose PSI counts as a declaration.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.types;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.containers.BidirectionalMap;
import com.intellij.util.io.StringRef;

import java.io.IOException;
import java.util.Collections;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.summary.SummaryUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.SymbolicExpression;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.SymbolicExpressionUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.lang.documentation.RubyCommentsUtil;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.variables.RGlobalVariableImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyResolutionIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubySymbolNameIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RGlobalVariableStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RHelpStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RubyStubElementType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.impl.RGlobalVariableStubImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RGlobalVariable;

public class RGlobalVariableStubElementType extends RubyStubElementType<RGlobalVariableStub, RGlobalVariable> {
  // Special fake fqn for all index of $gvars.
  public static final FQN GLOBALS_FAKE_FQN = FQN.Builder.fromString("$$GLOBALS$$");

  /**
   * Kind-to-code table: the integers are what goes into the stub stream, so each must stay
   * distinct and unchanged, or stubs written earlier would decode to the wrong kind.
   */
  private static final BidirectionalMap<RGlobalVariable.Type, Integer> MAP = new BidirectionalMap<>();

  static {
    MAP.put(RGlobalVariable.Type.GLOBAL_VARIABLE, 0);
    MAP.put(RGlobalVariable.Type.BACK_REFERENCE, 1);
    MAP.put(RGlobalVariable.Type.NTH_REFERENCE, 2);
  }

  public RGlobalVariableStubElementType(@NonNls String debugName) {
    super(debugName);
  }

  @Override
  public PsiElement createElement(final ASTNode node) {
    // The first child token decides the kind: tGVAR gives GLOBAL_VARIABLE, tBACK_REF gives
    // BACK_REFERENCE, and any other token falls through to NTH_REFERENCE.
    final IElementType type = node.getFirstChildNode().getElementType();
    final RGlobalVariable.Type gvarType;
    if (type == RubyTokenTypes.tGVAR) {
      gvarType = RGlobalVariable.Type.GLOBAL_VARIABLE;
    }
    else if (type == RubyTokenTypes.tBACK_REF) {
      gvarType = RGlobalVariable.Type.BACK_REFERENCE;
    }
    else {
      gvarType = RGlobalVariable.Type.NTH_REFERENCE;
    }
    return new RGlobalVariableImpl(node, gvarType);
  }

  @Override
  public RGlobalVariable createPsi(@NotNull final RGlobalVariableStub stub) {
    return new RGlobalVariableImpl(stub, stub.getType());
  }

  @Override
  @NotNull
  public RGlobalVariableStub createStub(@NotNull final RGlobalVariable psi, final StubElement parentStub) {
    // Help text comes from the comments attached to the PSI, and the symbolic expression is the
    // value assigned to the variable, as computed by SummaryUtil.
    return new RGlobalVariableStubImpl(parentStub, StringRef.fromString(psi.getName()), RubyCommentsUtil.getPsiHelp(psi),
                                       psi.getGlobalVariableType(), psi.isDeclaration(), SummaryUtil.getSymbolicExpression(psi));
  }

  @Override
  public void serialize(@NotNull final RGlobalVariableStub stub, @NotNull final StubOutputStream dataStream) throws IOException {
    dataStream.writeName(stub.getName());
    RHelpStub.Helper.writeHelp(stub, dataStream);
    // The kind is written as its map code, so a BACK_REFERENCE is stored as 1.
    dataStream.writeVarInt(MAP.get(stub.getType()));
    dataStream.writeBoolean(stub.isDeclaration());
    // The single expression is wrapped in a one-element collection to fit the collection-based
    // serializer, and deserialize reads it back with deserializeLastExpression.
    SymbolicExpressionUtil.serialize(Collections.singleton(stub.getAssignedSymbolicExpression()), dataStream);
  }

  @Override
  @NotNull
  public RGlobalVariableStub deserialize(@NotNull final StubInputStream dataStream, final StubElement parentStub) throws IOException {
    // Reads happen in exactly the order serialize wrote them: name, help, kind code, declaration
    // flag, expression.
    final StringRef name = dataStream.readName();
    final String help = RHelpStub.Helper.readHelp(dataStream);
    final int typeIndex = dataStream.readVarInt();
    // Reverse lookup from the stored code to the kind, taking the first key mapped to that value;
    // the codes are unique, so there is only one.
    final RGlobalVariable.Type type = MAP.getKeysByValue(typeIndex).get(0);
    final boolean isDeclaration = dataStream.readBoolean();
    final SymbolicExpression rhs = SymbolicExpressionUtil.deserializeLastExpression(dataStream);
    return new RGlobalVariableStubImpl(parentStub, name, help, type, isDeclaration, rhs);
  }

  public boolean shouldCreateStub(final ASTNode node) {
    return RubyPsiUtil.isDeclaration(node.getPsi());
  }

  @Override
  public void indexStub(@NotNull final RGlobalVariableStub stub, @NotNull final IndexSink sink) {
    // The index key is the stored name with a "$" in front, so a stored name of foo is indexed as
    // $foo.
    final String name = "$" + stub.getName();
    sink.occurrence(RubySymbolNameIndex.KEY, name);
    // Concatenates the shared pseudo-FQN with the prefixed name, which puts every global variable
    // under the same fake parent in the resolution index.
    RubyResolutionIndex.sink(FQN.Builder.concat(GLOBALS_FAKE_FQN, name), sink);
  }
}
