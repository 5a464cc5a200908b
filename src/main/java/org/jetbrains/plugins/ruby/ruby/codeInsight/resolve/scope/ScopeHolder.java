/*
 * Element that owns both a control flow and a non-null Scope.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope;

import org.jetbrains.annotations.NotNull;

public interface ScopeHolder extends ControlFlowHolder {
    @NotNull
    Scope getScope();
}
