package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.containers;

import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.Visibility;

/**
 * Stub of a plain (instance) method definition.
 */
public interface RMethodStub extends RMethodStubBase<RMethod> {
  /**
   * The visibility that the surrounding scope gives the method (private/protected sections).
   */
  Visibility getScopeVisibility();
}
