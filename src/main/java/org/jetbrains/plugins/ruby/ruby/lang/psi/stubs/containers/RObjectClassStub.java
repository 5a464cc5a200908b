/*
 * Stub contract for an RObjectClass element that combines container name lookup with namespace
 * behaviour and declares nothing further.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.containers;

import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RObjectClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RStubNamespaceElement;

public interface RObjectClassStub
    extends RContainerStub<RObjectClass>, RStubNamespaceElement<RObjectClass> {
}
