/*
 * Stub contract for a Ruby module that combines container name lookup with namespace behaviour and
 * adds no members.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.containers;

import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RStubNamespaceElement;

public interface RModuleStub extends RContainerStub<RModule>, RStubNamespaceElement<RModule> {

}
