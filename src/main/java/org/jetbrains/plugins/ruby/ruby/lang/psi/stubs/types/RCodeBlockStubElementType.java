/*
 * One element type serves both do...end and brace code blocks, with the PSI class passed to the
 * constructor deciding which implementation createElement and createPsi build. Stubs hold only the
 * block's parameter names, written and read as a string list, and nothing is indexed for them.
 * shouldCreateStub defers to the block-call element type's static check, so block stubbing follows
 * the same rule as calls.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.types;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.util.io.IOUtil;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgument;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RBlockArgumentList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.iterators.RBraceCodeBlockImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.iterators.RDoCodeBlockImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RCodeBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RubyStubElementType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls.RCodeBlockStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.impl.RCodeBlockStubImpl;

public class RCodeBlockStubElementType extends RubyStubElementType<RCodeBlockStub, RCodeBlock> {
  /**
   * Compared by identity in isDoBlock; any class other than RDoCodeBlockImpl makes this type build
   * brace blocks.
   */
  private final Class<? extends PsiElement> myPsiElementClass;

  public RCodeBlockStubElementType(final String debugName, final Class<? extends PsiElement> psiElementClass) {
    super(debugName);
    myPsiElementClass = psiElementClass;
  }

  @Override
  public PsiElement createElement(final ASTNode node) {
    return isDoBlock() ? new RDoCodeBlockImpl(node) : new RBraceCodeBlockImpl(node);
  }

  @Override
  public RCodeBlock createPsi(@NotNull RCodeBlockStub stub) {
    return isDoBlock() ? new RDoCodeBlockImpl(stub, this) : new RBraceCodeBlockImpl(stub, this);
  }

  private boolean isDoBlock() {
    // Exact class match, so a subclass of RDoCodeBlockImpl passed to the constructor would be
    // treated as a brace block.
    return myPsiElementClass == RDoCodeBlockImpl.class;
  }

  @Override
  @NotNull
  public RCodeBlockStub createStub(@NotNull RCodeBlock psi, StubElement parentStub) {
    final RBlockArgumentList variables = psi.getBlockArguments();
    // A block with no argument list gets an empty list instead of null, so serialize always has a
    // list to write; a block declaring |a, b| yields ["a", "b"].
    final List<String> parameterNames = variables == null? Collections.emptyList() : variables.getArguments().stream().map(RArgument::getName).collect(Collectors.toList());
    return new RCodeBlockStubImpl(parentStub, this, parameterNames);
  }

  @Override
  public void serialize(@NotNull final RCodeBlockStub stub, @NotNull final StubOutputStream dataStream) throws IOException {
    IOUtil.writeStringList(dataStream, stub.getParameterNames());
  }

  @Override
  @NotNull
  public RCodeBlockStub deserialize(@NotNull final StubInputStream dataStream, final StubElement parentStub) throws IOException {
    final List<String> parameterNames = IOUtil.readStringList(dataStream);
    return new RCodeBlockStubImpl(parentStub, this, parameterNames);
  }

  /**
   * Blocks add no index keys; the stub exists only so the parameter names are available from stub
   * storage.
   */
  @Override
  public void indexStub(@NotNull final RCodeBlockStub stub, @NotNull final IndexSink sink) {
  }

  public boolean shouldCreateStub(final ASTNode node) {
    // Casts the node's PSI to RCodeBlock, so this must only be called for nodes of a code-block
    // type.
    return RBlockCallStubElementType.shouldCreateStubForBlockCall(((RCodeBlock)node.getPsi()).getBlockCall());
  }
}
