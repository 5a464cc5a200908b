/*
 * Records a method call made through a reference, keeping the called element and, when present,
 * the call node that carries the arguments.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.usages.impl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.CallAccess;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RReference;

public class CallAccessImpl extends AbstractReferenceAccess implements CallAccess {
  @NotNull
  private final RPsiElement myValue;
  @Nullable
  private final RCall myCommandCall;

  public CallAccessImpl(@NotNull RPsiElement usage,
                        @NotNull RReference reference,
                        @NotNull RPsiElement value,
                        @Nullable RCall commandCall) {
    super(usage, reference);
    myValue = value;
    myCommandCall = commandCall;
  }

  @Override
  @NotNull
  public RPsiElement getCall() {
    return myValue;
  }

  @Override
  public int getNumberOfArgs() {
    // A null call node counts as zero arguments; otherwise the count is the size of its argument
    // list, e.g. 2 for foo(a, b).
    return myCommandCall != null ? myCommandCall.getArguments().size() : 0;
  }
}
