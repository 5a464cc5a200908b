/*
 * PSI of a class variable, backed by a class-variable stub when one exists.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields;

import com.intellij.psi.StubBasedPsiElement;

import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RClassVariableStub;

public interface RClassVariable extends RField, StubBasedPsiElement<RClassVariableStub> {
}
