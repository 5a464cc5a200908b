/*
 * Describes an expression that may be a method call, exposing its command, receiver and arguments,
 * and a call type through which typed call data is read.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi;

import com.intellij.psi.PsiElement;
import com.intellij.util.ArrayUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;

public interface RPossibleCall extends RPsiElement, RubySuppressionHolder, RExpression {

  @Nullable
  PsiElement getPsiCommand();

  @Nullable
  String getCommand();

  @Nullable
  RPsiElement getReceiver();

  boolean isCall();

  @NotNull
  List<RPsiElement> getArguments();

  @NotNull
  RubyCallType<?> getCallType();

  @NotNull
  //does not check that this possible call is also an instance of given call type, caller must be sure
  default <D> D getData(RubyCallType<D>... callTypes) {
    final RubyCallType<?> thisCallType = getCallType();
    assert ArrayUtil.contains(thisCallType, callTypes);
    @SuppressWarnings("unchecked")
    RubyCallType<D> unchecked = (RubyCallType<D>)thisCallType;
    return unchecked.getCallData(this);
  }
}
