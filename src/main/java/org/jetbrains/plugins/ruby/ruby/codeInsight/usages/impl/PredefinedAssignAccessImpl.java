package org.jetbrains.plugins.ruby.ruby.codeInsight.usages.impl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.AssignAccess;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgument;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;

/**
 * A method parameter with a default value (or a named parameter): it is both a parameter and an
 * assignment of that value.
 */
public class PredefinedAssignAccessImpl extends MethodParameterAccessImpl implements AssignAccess {
  public PredefinedAssignAccessImpl(@NotNull RPsiElement usage, @NotNull RArgument argument, @NotNull RMethod method) {
    super(usage, argument, method);
  }

  @Override
  @Nullable
  public RPsiElement getValue() {
    // The constructor requires an argument, but the inherited field is nullable, hence the check.
    // The result is also null when the argument has no value.
    return myArgument != null ? myArgument.getValue() : null;
  }
}
