package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RCodeBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RStubElement;

/**
 * Stub of a code block; keeps the names of the block's parameters.
 */
public interface RCodeBlockStub extends RStubElement<RCodeBlock> {
  /**
   * Never null by contract, so a block without parameters still yields a list.
   */
  @NotNull
  List<String> getParameterNames();
}
