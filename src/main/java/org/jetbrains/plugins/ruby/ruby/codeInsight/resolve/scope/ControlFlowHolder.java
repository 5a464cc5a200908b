/*
 * PSI element interface whose implementations supply a control flow, which must never be null.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

public interface ControlFlowHolder extends RPsiElement {
  @NotNull
  RControlFlow getControlFlow();
}
