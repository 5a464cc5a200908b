/*
 * Converts an embedded top-level container between PSI, stub and stream. createStub records only
 * the container's FQN, serialize writes that single FQN, and deserialize rebuilds the stub from it
 * under the given parent. createElement and createPsi both produce REmbeddedTopLevelContainerImpl.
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
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RTopLevelContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.REmbeddedTopLevelContainerImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RubyStubElementType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.containers.RTopLevelContainerStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.impl.containers.RTopLevelContainerStubImpl;

/**
 * Stub element type of the Ruby code embedded in a template (ERB, HAML, Slim): a top-level
 * container of its own. It keeps the container's name and adds nothing to the indexes itself.
 */
public class RTopLevelContainerStubElementType extends RubyStubElementType<RTopLevelContainerStub, RTopLevelContainer> {
  public RTopLevelContainerStubElementType(@NonNls final String debugName) {
    super(debugName);
  }

  @Override
  public PsiElement createElement(final ASTNode node) {
    // The parsed path and the stub path build the same element class, so callers see one type
    // whichever way the element was made.
    return new REmbeddedTopLevelContainerImpl(node);
  }

  @Override
  public RTopLevelContainer createPsi(@NotNull final RTopLevelContainerStub stub) {
    return new REmbeddedTopLevelContainerImpl(stub);
  }

  @Override
  @NotNull
  public RTopLevelContainerStub createStub(@NotNull final RTopLevelContainer psi, final StubElement parentStub) {
    return new RTopLevelContainerStubImpl(parentStub, psi.getFQN());
  }

  @Override
  public void serialize(@NotNull final RTopLevelContainerStub stub, @NotNull final StubOutputStream dataStream) throws IOException {
    // The FQN is the only field, so deserialize reads exactly this one value; adding a field means
    // changing both methods together.
    FQN.Serialization.serialize(stub.getFQN(), dataStream);
  }

  @Override
  @NotNull
  public RTopLevelContainerStub deserialize(@NotNull final StubInputStream dataStream, final StubElement parentStub) throws IOException {
    return new RTopLevelContainerStubImpl(parentStub, FQN.Serialization.deserialize(dataStream));
  }

  /**
   * No keys are added for the container. Stubs below it still go through their own indexStub.
   */
  @Override
  public void indexStub(@NotNull final RTopLevelContainerStub stub, @NotNull final IndexSink sink) {
  }
}
