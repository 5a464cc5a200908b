// Stand-in for the host platform's com.intellij.util.ConstantFunction.
package com.intellij.util;

/** A function that gives the same value for every argument. */
public class ConstantFunction<Dom, Img> implements NotNullFunction<Dom, Img> {
  private final Img myValue;

  public ConstantFunction(Img value) {
    myValue = value;
  }

  @Override
  public Img fun(Dom dom) {
    return myValue;
  }
}
