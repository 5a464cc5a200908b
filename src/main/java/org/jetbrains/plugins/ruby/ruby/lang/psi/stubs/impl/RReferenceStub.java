/*
 * Fixes the possible-call stub to reference PSI (RReferenceBase) without adding state. The command
 * text and call data live in RPossibleCallStubImpl, and the constructor forwards all four
 * arguments to it.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.impl;

import com.intellij.psi.stubs.StubElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.references.RReferenceBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.types.RPossibleCallStubElementType;

public class RReferenceStub extends RPossibleCallStubImpl<RReferenceStub, RReferenceBase> {
  public RReferenceStub(
          StubElement parent,
          @NotNull String command,
          @NotNull RubyCallType.Data<?> data,
          RPossibleCallStubElementType<RReferenceStub, RReferenceBase> elementType) {
    super(parent, command, data, elementType);
  }
}
