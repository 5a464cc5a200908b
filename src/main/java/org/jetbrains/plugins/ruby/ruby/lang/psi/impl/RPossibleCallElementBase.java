/*
 * Base for elements that may be method calls, supplying call type and call data. Each lookup
 * prefers the green stub's stored call data. Without a stub, the subclass computes the call type,
 * or the data is built from that type, and the result is cached on the element with the element
 * itself as dependency, so it is recomputed after the element changes. getData passes its call
 * type on unless explicit types are given.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls.RPossibleCallStub;

public abstract class RPossibleCallElementBase<Stub extends RPossibleCallStub> extends RStubBasedPsiElementBase<Stub> implements RPossibleCall {

  public RPossibleCallElementBase(final Stub stub, final IStubElementType nodeType) {
    super(stub, nodeType);
  }

  public RPossibleCallElementBase(final ASTNode node) {
    super(node);
  }

  @NotNull
  protected abstract RubyCallType<?> computeCallType();

  @NotNull
  public final RubyCallType<?> getCallType() {
    final Stub stub = getGreenStub();
    if (stub != null) {
      return stub.getCallData().getCallType();
    }
    return CachedValuesManager.getCachedValue(this, () -> {
      return CachedValueProvider.Result.create(computeCallType(), this);
    });
  }

  @NotNull
  private RubyCallType.Data<?> getCallData() {
    final Stub stub = getGreenStub();
    if (stub != null) {
      return stub.getCallData();
    }
    return CachedValuesManager.getCachedValue(this, () -> {
      return CachedValueProvider.Result.create(computeCallData(), this);
    });
  }

  @NotNull
  private RubyCallType.Data<?> computeCallData() {
    // Goes through getCallType, so the stub or cached call type is reused rather than recomputed.
    return RubyCallType.Data.createData(getCallType(), this);
  }

  @NotNull
  @SuppressWarnings("unchecked")
  public <D> D getData(final RubyCallType<D>... optionalCallTypes) {
    // With no arguments, this element's own call type is passed as the expected type; with
    // explicit types, null is passed in its place along with them.
    return getCallData().getData(optionalCallTypes.length == 0 ? (RubyCallType<D>)getCallType() : null, optionalCallTypes);
  }
}
