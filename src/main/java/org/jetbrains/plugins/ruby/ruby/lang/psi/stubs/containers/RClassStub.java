/*
 * Stub contract for a Ruby class declaration that joins container name lookup with namespace
 * behaviour and adds an optional superclass name.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.containers;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RStubNamespaceElement;

public interface RClassStub extends RContainerStub<RClass>, RStubNamespaceElement<RClass> {
  @Nullable
  FQN getSuperClass();
}
