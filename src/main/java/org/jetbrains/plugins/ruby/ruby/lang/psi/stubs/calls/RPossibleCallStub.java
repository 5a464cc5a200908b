package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RStubElement;

/**
 * Stub of a possible call: its command and the data that its call type keeps.
 */
public interface RPossibleCallStub<T extends RPossibleCall> extends RStubElement<T> {
  /**
   * The type of the data depends on the call type, hence the wildcard.
   */
  @NotNull
  RubyCallType.Data<?> getCallData();

  @NotNull
  String getCommand();
}
