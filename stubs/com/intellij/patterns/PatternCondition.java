// Stand-in for the host platform's com.intellij.patterns.PatternCondition.
package com.intellij.patterns;

import com.intellij.util.ProcessingContext;

/** One condition of a pattern, with a name for debugging. */
public abstract class PatternCondition<T> {
  private final String myDebugMethodName;

  protected PatternCondition(String debugMethodName) {
    myDebugMethodName = debugMethodName;
  }

  public abstract boolean accepts(T t, ProcessingContext context);

  @Override
  public String toString() {
    return myDebugMethodName;
  }
}
