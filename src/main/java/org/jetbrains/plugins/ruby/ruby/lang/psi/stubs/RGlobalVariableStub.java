/*
 * Stub for a Ruby global variable that carries help text and exposes the variable's kind.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs;

import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RGlobalVariable;

public interface RGlobalVariableStub extends RVariableStub<RGlobalVariable>, RHelpStub {
  RGlobalVariable.Type getType();
}
