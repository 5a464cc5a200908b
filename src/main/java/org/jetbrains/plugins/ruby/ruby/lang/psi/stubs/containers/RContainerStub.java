/*
 * Shared stub contract for container elements such as classes, modules and top-level holders,
 * giving their qualified names and doc-symbol data.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.containers;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RDocSymbolsStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RStubElement;

public interface RContainerStub<T extends PsiElement> extends RStubElement<T>, RDocSymbolsStub {

  @NotNull FQN getFQN();

  /**
   * Both names are declared non-null, so implementations return a value even when the scope is
   * unknown.
   */
  @NotNull FQN getFQNWithNesting();

}
