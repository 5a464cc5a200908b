/*
 * Describes how a Ruby module definition is turned into a stub, written to and read back from the
 * stub stream, rebuilt as PSI, and recorded in indexes. createStub captures the module's FQN and
 * documentation symbols, and serialize and deserialize carry exactly those two values in a fixed
 * order. indexStub feeds the nested FQN and its short name into the resolution, class/module-name
 * and symbol-name indexes.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.types;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;

import java.io.IOException;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.modules.RModuleImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyClassModuleNameIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyResolutionIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubySymbolNameIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RDocSymbolsStubHelper;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RubyStubElementType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.containers.RModuleStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.impl.containers.RModuleStubImpl;

public class RModuleStubElementType extends RubyStubElementType<RModuleStub, RModule> {

  public RModuleStubElementType(@NonNls String debugName) {
    super(debugName);
  }

  @Override
  public PsiElement createElement(ASTNode node) {
    return new RModuleImpl(node);
  }

  @Override
  public RModule createPsi(@NotNull final RModuleStub stub) {
    return new RModuleImpl(stub);
  }

  @Override
  @NotNull
  public RModuleStub createStub(@NotNull final RModule psi, final StubElement parentStub) {
    // This call must come before getDocumentationSymbols below, so the symbols handed to the stub
    // are already built; the structure elements it returns are discarded.
    psi.getStructureElements(); //build doc symbols
    FQN moduleName = psi.getFQN();
    return new RModuleStubImpl(parentStub, moduleName, psi.getDocumentationSymbols());
  }

  @Override
  public void serialize(@NotNull final RModuleStub stub, @NotNull final StubOutputStream dataStream) throws IOException {
    // The FQN goes first and the documentation symbols second; deserialize reads them back in this
    // same order, so changing one side without the other corrupts the stream.
    FQN.Serialization.serialize(stub.getFQN(), dataStream);
    RDocSymbolsStubHelper.writeSymbols(stub, dataStream);
  }

  @Override
  @NotNull
  public RModuleStub deserialize(@NotNull final StubInputStream dataStream, final StubElement parentStub) throws IOException {
    FQN moduleName = FQN.Serialization.deserialize(dataStream);
    return new RModuleStubImpl(parentStub, moduleName, RDocSymbolsStubHelper.readSymbols(parentStub , dataStream));
  }

  @Override
  public void indexStub(@NotNull RModuleStub stub, @NotNull IndexSink sink) {
    // The nesting-aware FQN is what goes to the resolution index, and its short name is the key
    // recorded under both the class/module-name and the symbol-name index.
    FQN fqn = stub.getFQNWithNesting();
    String stubName = fqn.getShortName();

    RubyResolutionIndex.sink(fqn, sink, false);
    RubyResolutionIndex.sinkDocumentation(stub, sink);
    sink.occurrence(RubyClassModuleNameIndex.KEY, stubName);
    sink.occurrence(RubySymbolNameIndex.KEY, stubName);
  }
}
