/*
 * Holds a kind_of? or is_a? check: the receiver's source text and the argument list, which
 * ConditionAnalyzer builds with exactly one element.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.usages.condition;

import java.util.List;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

public class KindOfCondition implements Condition {
  private final String myMyReciever;
  private final List<RPsiElement> myArgs;

  public KindOfCondition(String receiver, List<RPsiElement> args) {
    myMyReciever = receiver;
    myArgs = args;
  }

  public String getReceiver() {
    return myMyReciever;
  }

  public List<RPsiElement> getArgs() {
    return myArgs;
  }
}
