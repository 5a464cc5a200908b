/*
 * Builds, stores and indexes stubs for an RObjectClass element. createStub records the element's
 * FQN only when it has an RClassObject, otherwise the FQN.INVALID marker. serialize and
 * deserialize write and read that FQN followed by the documentation symbols, and indexStub uses
 * the marker to decide whether anything is indexed. Unlike module stubs, no name index receives an
 * entry here.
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
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RObjectClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RClassObject;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.classes.RObjectClassImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyResolutionIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RDocSymbolsStubHelper;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RubyStubElementType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.containers.RObjectClassStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.impl.containers.RObjectClassStubImpl;

public class RObjectClassStubElementType extends RubyStubElementType<RObjectClassStub,RObjectClass> {
  public RObjectClassStubElementType(@NonNls String debugName) {
    super(debugName);
  }

  @Override
  public PsiElement createElement(ASTNode node) {
    return new RObjectClassImpl(node);
  }

  @Override
  public RObjectClass createPsi(@NotNull final RObjectClassStub stub) {
    return new RObjectClassImpl(stub);
  }

  @Override
  @NotNull
  public RObjectClassStub createStub(@NotNull final RObjectClass psi, final StubElement parentStub) {
    // When getObject returns null the stub is still created, but with FQN.INVALID instead of
    // psi.getFQN(); the documentation symbols are stored either way.
    final RClassObject rclassObject = psi.getObject();
    FQN classObj = rclassObject != null ? psi.getFQN() : FQN.INVALID;
    return new RObjectClassStubImpl(parentStub, classObj, psi.getDocumentationSymbols());
  }

  @Override
  public void serialize(@NotNull final RObjectClassStub stub, @NotNull final StubOutputStream dataStream) throws IOException {
    // Writes the FQN before the documentation symbols, the order deserialize reads them in.
    FQN.Serialization.serialize(stub.getFQN(), dataStream);
    RDocSymbolsStubHelper.writeSymbols(stub, dataStream);
  }

  @Override
  @NotNull
  public RObjectClassStub deserialize(@NotNull final StubInputStream dataStream, final StubElement parentStub) throws IOException {
    FQN classObject = FQN.Serialization.deserialize(dataStream);
    return new RObjectClassStubImpl(parentStub, classObject, RDocSymbolsStubHelper.readSymbols(parentStub, dataStream));
  }

  @Override
  public void indexStub(@NotNull RObjectClassStub stub, @NotNull IndexSink sink) {
    // Compared by reference against the FQN.INVALID constant, so a stub built without a class
    // object contributes no documentation to the resolution index; no other index is fed for this
    // element type.
    if (stub.getFQN() != FQN.INVALID) {
      RubyResolutionIndex.sinkDocumentation(stub, sink);
    }
  }
}
