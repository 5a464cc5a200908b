package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs;

import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RObjectClass;

/**
 * Stub of an element that opens a namespace (class, module, method, a block call that defines a
 * scope). The static helpers compute a name's FQN from the stubs around it, so indexing needs no
 * PSI.
 */
public interface RStubNamespaceElement<T extends PsiElement> extends RStubElement<T> {
  /**
   * FQN of the namespace, with the namespaces that it is nested in.
   */
  @NotNull
  FQN getFQNWithNesting();

  /**
   * False for a stub that does not really open a namespace (it is skipped when looking for the
   * parent namespace).
   */
  boolean isValidNamespace();

  /**
   * The nearest valid namespace stub above the stub, or null at top level.
   */
  @Nullable
  static RStubNamespaceElement<?> getParentNamespaceStub(@NotNull final StubElement<?> stub) {
    StubElement<?> current = stub.getParentStub();
    while (current != null) {
      // Skips stubs that are not namespaces or not valid ones, such as a singleton class of an
      // unknown object. The name then goes to the next namespace up.
      if (current instanceof RStubNamespaceElement && ((RStubNamespaceElement<?>)current).isValidNamespace()) {
        return (RStubNamespaceElement<?>)current;
      }
      current = current.getParentStub();
    }
    return null;
  }

  /**
   * The FQN under the stub's parent namespace; the FQN itself at top level.
   */
  @NotNull
  static FQN getFQNForStub(@NotNull final StubElement<?> stub, @NotNull final FQN fqn) {
    final RStubNamespaceElement<?> parent = getParentNamespaceStub(stub);
    // Example: a parent whose nested FQN is Foo::Bar and fqn Baz give Foo::Bar::Baz.
    return parent != null ? FQN.Builder.concat(parent.getFQNWithNesting(), fqn) : fqn;
  }

  /**
   * The FQN of the name under the stub's parent namespace; an empty name gives the parent
   * namespace's own FQN.
   */
  @NotNull
  static FQN getFQNForStub(@NotNull final StubElement<?> stub, @NotNull final String name) {
    return getFQNForStub(stub, name, false);
  }

  /**
   * As {@link #getFQNForStub(StubElement, String)}; with isSingleton the name is a method of the
   * namespace object itself, a member of its singleton class (Parent::$$SINGLETON$$.name).
   */
  @NotNull
  static FQN getFQNForStub(@NotNull final StubElement<?> stub, @NotNull final String name, final boolean isSingleton) {
    final RStubNamespaceElement<?> parent = getParentNamespaceStub(stub);
    // FQN.INVALID marks "no parent namespace". It is compared by identity below.
    final FQN parentFQN = parent != null ? parent.getFQNWithNesting() : FQN.INVALID;
    // An empty name at top level returns FQN.INVALID itself.
    if (name.isEmpty()) {
      return parentFQN;
    }
    // At top level a singleton name gets no singleton class and falls through to a plain FQN.
    // Inside class << self the parent is already a singleton class and is not wrapped a second
    // time.
    if (isSingleton && parentFQN != FQN.INVALID) {
      return FQN.Builder.concat(RObjectClass.isSingletonFQN(parentFQN) ? parentFQN : RObjectClass.makeSingletonClassFQN(parentFQN), name);
    }
    // Example: name bar under Foo gives Foo.bar, and with no parent it gives just bar.
    return parentFQN != FQN.INVALID ? FQN.Builder.concat(parentFQN, name) : FQN.of(name);
  }
}
