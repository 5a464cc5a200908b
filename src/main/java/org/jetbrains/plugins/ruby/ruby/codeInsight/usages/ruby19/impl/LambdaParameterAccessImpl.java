/*
 * Records a use that declares a parameter of a lambda literal. It holds the parameter node and the
 * lambda, which is the scope that owns the name. Both are fixed at construction and returned as
 * stored.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.usages.ruby19.impl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.impl.AccessImpl;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.ruby19.LambdaParameterAccess;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgument;
import org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.controlStructures.RLambda;

/**
 * A parameter of a lambda literal; the lambda is its scope.
 */
public class LambdaParameterAccessImpl extends AccessImpl implements LambdaParameterAccess {
  private final RArgument myArgument;
  @NotNull
  private final RLambda myLambda;

  public LambdaParameterAccessImpl(@NotNull RPsiElement usage, RArgument argument, @NotNull RLambda lambda) {
    super(usage);
    myArgument = argument;
    myLambda = lambda;
  }

  @Override
  @NotNull
  public RArgument getArgument() {
    return myArgument;
  }

  @Override
  @NotNull
  public RPsiElement getScope() {
    // The lambda itself bounds the parameter, not any method around it.
    return myLambda;
  }
}
