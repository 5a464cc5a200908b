/*
 * Lets a call type report the namespace FQN that code inside the call runs in, computed from the
 * live call or from its block-call stub.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls.RBlockCallStub;

public interface RubyCallTypeWithScopeContext {
    @NotNull
    FQN getScopeContext(@NotNull RPossibleCall call);

    @NotNull
    FQN getScopeContext(@NotNull RBlockCallStub blockCallStub);
}
