/*
 * Converts Ruby class definitions between parsed PSI, compact stubs and the stub storage stream,
 * and feeds them into the Ruby indexes. createStub captures the class FQN, the superclass FQN and
 * the documentation symbols from the tree. serialize writes them in the order class FQN,
 * superclass FQN, doc symbols, and deserialize must read them back in exactly that order.
 * indexStub registers the nesting-aware FQN and its short name in the resolution,
 * class/module-name and symbol-name indexes, and adds inheritance entries only when a superclass
 * is recorded.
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
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.classes.RClassImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyClassModuleNameIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyInheritanceDependencyIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyInheritanceIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyInheritanceResolutionIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyResolutionIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubySymbolNameIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RDocSymbolsStubHelper;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RubyStubElementType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.containers.RClassStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.impl.containers.RClassStubImpl;

public class RClassStubElementType extends RubyStubElementType<RClassStub, RClass> {
  public RClassStubElementType(@NonNls final String debugName) {
    super(debugName);
  }

  @Override
  public PsiElement createElement(final ASTNode node) {
    return new RClassImpl(node);
  }

  @Override
  public RClass createPsi(@NotNull RClassStub rClassStub) {
    return new RClassImpl(rClassStub);
  }

  @Override
  @NotNull
  public RClassStub createStub(@NotNull RClass psi, final StubElement parentStub) {
    psi.getStructureElements(); // populates the structure elements before the stub is built
    FQN className = psi.getFQN();
    // The superclass FQN stored here may be null; serialize turns null into FQN.INVALID and
    // deserialize turns it back, so a stub never carries INVALID in memory.
    return new RClassStubImpl(parentStub, className, psi.getSuperClassFQN(), psi.getDocumentationSymbols());
  }

  @Override
  public void serialize(@NotNull final RClassStub stub, @NotNull final StubOutputStream dataStream) throws IOException {
    FQN.Serialization.serialize(stub.getFQN(), dataStream);
    final FQN superclass = stub.getSuperClass();
    // The stream has no null marker, so a missing superclass is written as the FQN.INVALID
    // sentinel to keep the field count fixed for deserialize.
    FQN.Serialization.serialize(superclass != null? superclass : FQN.INVALID, dataStream);
    RDocSymbolsStubHelper.writeSymbols(stub, dataStream);
  }

  @Override
  @NotNull
  public RClassStub deserialize(@NotNull final StubInputStream dataStream, final StubElement parentStub) throws IOException {
    FQN className = FQN.Serialization.deserialize(dataStream);
    FQN superclass = FQN.Serialization.deserialize(dataStream);
    // The sentinel is recognised with != (identity), so this relies on
    // FQN.Serialization.deserialize returning the shared FQN.INVALID instance when it reads that
    // value.
    return new RClassStubImpl(parentStub, className, superclass != FQN.INVALID ? superclass : null, RDocSymbolsStubHelper.readSymbols(parentStub, dataStream));
  }

  @Override
  public void indexStub(@NotNull final RClassStub stub, @NotNull final IndexSink sink) {
    // Every key below derives from the nesting-aware FQN, so the name indexes receive only its
    // last segment while the resolution index gets the whole path.
    final FQN fqn = stub.getFQNWithNesting();
    final String stubName = fqn.getShortName();

    RubyResolutionIndex.sink(fqn, sink, false);
    RubyResolutionIndex.sinkDocumentation(stub, sink);
    sink.occurrence(RubyClassModuleNameIndex.KEY, stubName);
    sink.occurrence(RubySymbolNameIndex.KEY, stubName);

    final FQN superclass = stub.getSuperClass();
    // Classes without an explicit superclass produce no inheritance entries at all.
    if (superclass != null) {
      RubyInheritanceResolutionIndex.ForSuperClasses.sink(stub.getFQNWithNesting(), sink);
      // The superclass is keyed by short name here and by full path in the next index, so lookups
      // can match on either form.
      sink.occurrence(RubyInheritanceIndex.KEY, superclass.getShortName());
      sink.occurrence(RubyInheritanceDependencyIndex.KEY, superclass.getFullPath());
    }
  }
}
