/*
 * Generic stub for a PSI element that may be a method call. It stores the command text and the
 * call-type data given at construction and returns both unchanged. The StubType and Psi parameters
 * tie the element type to the concrete stub and PSI classes, which subclasses fix.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.impl;

import com.intellij.psi.stubs.StubBase;
import com.intellij.psi.stubs.StubElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls.RPossibleCallStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.types.RPossibleCallStubElementType;

public class RPossibleCallStubImpl<StubType extends RPossibleCallStub<Psi>, Psi extends RPossibleCall>
        extends StubBase<Psi> implements RPossibleCallStub<Psi> {
  private final @NotNull String myCommand;
  private final @NotNull RubyCallType.Data<?> myCallData;

  public RPossibleCallStubImpl(
          StubElement parent,
          @NotNull String command,
          @NotNull RubyCallType.Data<?> data,
          RPossibleCallStubElementType<StubType, Psi> elementType) {
    // StubBase attaches this stub under the given parent with the given element type.
    super(parent, elementType);
    this.myCommand = command;
    this.myCallData = data;
  }

  @Override
  public @NotNull RubyCallType.Data<?> getCallData() {
    return myCallData;
  }

  @Override
  public @NotNull String getCommand() {
    return myCommand;
  }
}
