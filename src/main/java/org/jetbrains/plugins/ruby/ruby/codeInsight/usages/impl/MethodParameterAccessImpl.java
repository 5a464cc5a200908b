/*
 * Records a use that declares a method parameter, keeping the parameter node, which may be null,
 * and the defining method as its scope. Its explicit type comes from the registered type
 * providers. PredefinedAssignAccessImpl extends it and reads the default value through myArgument.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.usages.impl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RubyTypeProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.MethodParameterAccess;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgument;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;

/**
 * A parameter of a method definition; the method is its scope.
 */
public class MethodParameterAccessImpl extends AccessImpl implements MethodParameterAccess {
  @Nullable
  protected final RArgument myArgument;
  @NotNull
  protected final RMethod myMethod;

  public MethodParameterAccessImpl(@NotNull RPsiElement usage, @Nullable RArgument argument, @NotNull RMethod method) {
    super(usage);
    myArgument = argument;
    myMethod = method;
  }

  @Nullable
  public RArgument getArgument() {
    return myArgument;
  }

  @Override
  @NotNull
  public RPsiElement getScope() {
    return myMethod;
  }

  /**
   * The first type that a registered provider gives for the parameter.
   */
  @Override
  @Nullable
  public RType getType() {
    // Providers are tried in registration order and the first non-null answer wins; if none are
    // registered, or all answer null, the result is null.
    for (RubyTypeProvider provider : RubyTypeProvider.EP_NAME.getExtensionList()) {
      // The method is passed as the scope, the same call that block parameters make with their
      // owning element.
      RType type = provider.getBlockParameterType(getElement(), myMethod);
      if (type != null) return type;
    }
    return null;
  }
}
