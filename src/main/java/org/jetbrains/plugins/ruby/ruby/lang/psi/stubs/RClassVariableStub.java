/*
 * Stub of a class variable; it adds nothing to what variable stubs keep.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs;

import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RClassVariable;

public interface RClassVariableStub extends RVariableStub<RClassVariable> {
}
