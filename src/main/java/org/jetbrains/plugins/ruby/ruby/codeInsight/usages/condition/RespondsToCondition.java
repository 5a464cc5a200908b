/*
 * Holds a respond_to? check: the receiver's source text, the one-element argument list and the
 * whole reference node of the call, which KindOfCondition does not keep.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.usages.condition;

import java.util.List;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RReference;

public class RespondsToCondition implements Condition {
  private final String myReceiver;
  private final RReference myReference;
  private final List<RPsiElement> myArgs;

  public RespondsToCondition(String receiver, RReference reference, List<RPsiElement> args) {
    myReceiver = receiver;
    myReference = reference;
    myArgs = args;
  }

  public String getReceiver() {
    return myReceiver;
  }

  public List<RPsiElement> getArgs() {
    return myArgs;
  }

  /**
   * The reference whose receiver and method name ConditionAnalyzer inspected, such as the
   * x.respond_to? part of the call.
   */
  public RReference getFullReference() {
    return myReference;
  }
}
