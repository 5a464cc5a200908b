/*
 * Ruby PSI element that exposes two non-null FQN values, one from getFQN and one from
 * getFQNWithNesting.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

public interface RElementWithFQN extends RPsiElement {

  @NotNull
  FQN getFQN();

  @NotNull
  FQN getFQNWithNesting();
}
