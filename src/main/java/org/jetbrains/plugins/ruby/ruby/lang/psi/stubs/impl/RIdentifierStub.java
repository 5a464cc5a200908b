/*
 * Binds the generic possible-call stub to identifier PSI (RIdentifierImpl) without adding any
 * state. The command text and call data are stored by RPossibleCallStubImpl, and the given element
 * type is passed up unchanged.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.impl;

import com.intellij.psi.stubs.StubElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.variables.RIdentifierImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.types.RPossibleCallStubElementType;

public class RIdentifierStub extends RPossibleCallStubImpl<RIdentifierStub, RIdentifierImpl> {
  public RIdentifierStub(StubElement parent,
                         @NotNull String command,
                         @NotNull RubyCallType.Data<?> data,
                         RPossibleCallStubElementType<RIdentifierStub, RIdentifierImpl> elementType) {
    super(parent, command, data, elementType);
  }
}
