/*
 * Treats a test 'name' do ... end call as defining an anonymous class whose superclass is the
 * class or module that contains the call. getCallData pairs the first name the parent extracts
 * with that container's FQN. isCompatible accepts the call only when a block is attached to it.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.callTypes;

import com.intellij.util.containers.ContainerUtil;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.AnonymousClassModuleSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.iterators.RBlockCallNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.AnonymousDefiningCallType;

/**
 * try to handle active_support/testing/declarative extension:
 *
 * class PostTest < ActiveSupport::TestCase
 *   test 'First post' do
 *     ...
 *   end
 * end
 *
 * expected signature of def test(*args) &block
 */
public class RailsActiveSupportTestingCallType extends AnonymousDefiningCallType {

  public RailsActiveSupportTestingCallType(@NotNull String commandName) {
    super(commandName);
  }

  @Override
  @NotNull
  public List<FQN> getCallData(@NotNull RPossibleCall call) {
    // Falls back to FQN.INVALID when the parent extracts nothing, so the returned list always has
    // exactly one element.
    final FQN name = ContainerUtil.getFirstItem(super.getCallData(call), FQN.INVALID);
    final FQN fqn = SymbolUtil.getContextContainer(call).getFQNWithNesting();
    return Collections.singletonList(AnonymousClassModuleSymbol.createFQNWithSuperclass(name,
                                                                                       fqn));
  }

  @Override
  public boolean isCompatible(@NotNull RPossibleCall call) {
    // Does not call the parent check: only the presence of a block matters, either because the
    // call is itself a block call or because one can be found for it.
    return call instanceof RBlockCall || RBlockCallNavigator.getByCall(call) != null;
  }
}
