/*
 * Stub of a constant occurrence; on top of the variable stub data it gives the constant's FQN.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs;

import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;

public interface RConstantStub extends RVariableStub<RConstant> {
  FQN getFQN();
}
