/*
 * Stub for a code block that records only the names of its parameters, with the element type
 * supplied by the caller.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.impl;

import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubBase;
import com.intellij.psi.stubs.StubElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RCodeBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls.RCodeBlockStub;

public class RCodeBlockStubImpl extends StubBase<RCodeBlock> implements RCodeBlockStub {
  @NotNull private final List<String> myParameterNames;

  public RCodeBlockStubImpl(StubElement parent, IStubElementType elementType, @NotNull List<String> parameterNames) {
    super(parent, elementType);
    // The list is stored as given, without a copy, and getParameterNames returns that same
    // instance.
    myParameterNames = parameterNames;
  }

  @Override
  public @NotNull List<String> getParameterNames() {
    return myParameterNames;
  }
}
