/*
 * Shared base for the container stubs: classes, modules, methods, singleton methods and top-level
 * containers. It holds the declared FQN, an FQN that includes enclosing namespaces and is computed
 * lazily, and a map of documentation symbols. Subclasses pass their element type and data up
 * through the constructor. They may override getFQNWithNesting, as the singleton-method stub does.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.impl.containers;

import com.intellij.openapi.util.NotNullLazyValue;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubBase;
import com.intellij.psi.stubs.StubElement;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rdoc.DocumentationSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RStubNamespaceElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.containers.RContainerStub;

public abstract class RContainerStubBase<T extends PsiElement> extends StubBase<T> implements RContainerStub<T> {

  @NotNull
  private final FQN myFQN;

  @NotNull
  private final NotNullLazyValue<FQN> myFQNWithNesting = NotNullLazyValue.createValue(() -> RStubNamespaceElement.getFQNForStub(this, getFQN()));

  @NotNull
  protected final Map<String, DocumentationSymbol> myMembers;

  public RContainerStubBase(StubElement parent, IStubElementType type, @NotNull FQN fqn,
                            @NotNull Map<String, DocumentationSymbol> docMembers) {
    super(parent, type);

    myFQN = fqn;
    // The map is stored as given, not copied, and getDocumentationSymbols returns that same
    // object.
    myMembers = docMembers;
  }

  @Override
  @NotNull
  public Map<String, DocumentationSymbol> getDocumentationSymbols() {
    return myMembers;
  }

  @Override
  @NotNull
  public FQN getFQN() {
    return myFQN;
  }

  @Override
  @NotNull
  public FQN getFQNWithNesting() {
    return myFQNWithNesting.getValue();
  }
}
