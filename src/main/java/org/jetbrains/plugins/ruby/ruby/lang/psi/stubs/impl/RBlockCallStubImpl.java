/*
 * Stub for a call that takes a block, holding its call data, command name and optional receiver.
 * Its scope FQN comes from the call type: only call types that carry a scope context give a real
 * name, and every other call type yields FQN.INVALID. The nested FQN is built once, on first
 * request, from that scope through RStubNamespaceElement.getFQNForStub.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.impl;

import com.intellij.openapi.util.NotNullLazyValue;
import com.intellij.psi.stubs.StubBase;
import com.intellij.psi.stubs.StubElement;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypeWithScopeContext;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RStubNamespaceElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls.RBlockCallStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.types.RBlockCallStubElementType;

/**
 * @see RBlockCallStubElementType
 */
public class RBlockCallStubImpl extends StubBase<RBlockCall> implements RBlockCallStub {
  private final RubyCallType.Data<?> myCallStorage;
  private final String myCommandName;
  private final String myReceiver;

  /**
   * Lazily computed because getFQNForStub needs this stub's parents and call type; the result is
   * cached for later calls.
   */
  private final NotNullLazyValue<FQN> myFQNWithNesting = NotNullLazyValue.createValue(() -> RStubNamespaceElement.getFQNForStub(this, getFQN()));

  public RBlockCallStubImpl(StubElement parent,
                            RBlockCallStubElementType elementType,
                            @NotNull RubyCallType.Data<?> callData,
                            String commandName,
                            String receiver) {
    super(parent, elementType);
    myCallStorage = callData;
    myCommandName = commandName;
    myReceiver = receiver;
  }

  @Override
  public @NotNull RubyCallType.Data<?> getCallData() {
    return myCallStorage;
  }

  @Override
  public String getCommandName() {
    return myCommandName;
  }

  @Override
  public @Nullable String getReferenceReceiver() {
    return myReceiver;
  }

  @Override
  public boolean isValidNamespace() {
    // Matches the check in getFQN, so a stub reported as invalid here always has FQN.INVALID as
    // its scope.
    return getCallData().getCallType() instanceof RubyCallTypeWithScopeContext;
  }

  /**
   * Outer FQN. It means: FQN of the outer class or module or the main object, if we're top-level
   *
   * @return FQN of the outer scope
   */
  @Override
  public @NotNull FQN getFQN() {
    // tryCast returns null for call types without a scope context, which selects the FQN.INVALID
    // branch below.
    RubyCallTypeWithScopeContext callType =
      ObjectUtils.tryCast(getCallData().getCallType(), RubyCallTypeWithScopeContext.class);
    return callType != null ? callType.getScopeContext(this) : FQN.INVALID;
  }

  @Override
  public @NotNull FQN getFQNWithNesting() {
    // The first call computes the value and later calls reuse it, so it reflects the stub state at
    // that moment.
    return myFQNWithNesting.getValue();
  }
}
