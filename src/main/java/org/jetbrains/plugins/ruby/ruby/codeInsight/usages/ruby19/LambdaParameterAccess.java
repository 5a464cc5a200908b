/*
 * A parameter access that also exposes its RArgument; RubyUsagesVisitor dispatches it to
 * visitLambdaParameterAccess ahead of the plain ParameterAccess branch.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.usages.ruby19;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.ParameterAccess;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgument;

public interface LambdaParameterAccess extends ParameterAccess {
  @NotNull
  RArgument getArgument();
}
