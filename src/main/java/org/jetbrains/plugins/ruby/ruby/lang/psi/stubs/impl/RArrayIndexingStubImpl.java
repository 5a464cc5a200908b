/*
 * Stub for array-indexing expressions that may be method calls, such as a[i] dispatching to [].
 * All state and behaviour come from RPossibleCallStubImpl.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.impl;

import com.intellij.psi.stubs.StubElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RArrayIndexing;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls.RArrayIndexingStub;

public class RArrayIndexingStubImpl
  extends RPossibleCallStubImpl<RArrayIndexingStub, RArrayIndexing>
  implements RArrayIndexingStub {
  public RArrayIndexingStubImpl(StubElement parent,
                                @NotNull String command,
                                @NotNull RubyCallType.Data<?> storage) {
    // Only the element type differs from the other possible-call stubs; command and call data go
    // to the base unchanged.
    super(parent, command, storage, RubyStubElementTypes.ARRAY_REFERENCE);
  }
}
