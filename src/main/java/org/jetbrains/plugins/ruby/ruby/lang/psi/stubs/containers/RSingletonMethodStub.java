/*
 * Stub contract for singleton methods that reuses the shared method stub base unchanged.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.containers;

import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RSingletonMethod;

public interface RSingletonMethodStub extends RMethodStubBase<RSingletonMethod> {
}
