package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RStubNamespaceElement;

/**
 * Stub of a call with a block (foo do ... end): the call's data and command, the receiver's name
 * as written, and the namespace that the block may open.
 */
public interface RBlockCallStub extends RStubNamespaceElement<RBlockCall> {
  @NotNull
  RubyCallType.Data<?> getCallData();

  /**
   * Unlike RPossibleCallStub#getCommand, this carries no not-null mark.
   */
  String getCommandName();

  /**
   * Null when the receiver is not written as a reference.
   */
  @Nullable
  String getReferenceReceiver();

  /**
   * FQN of the namespace that the block may open.
   */
  @NotNull
  FQN getFQN();
}
