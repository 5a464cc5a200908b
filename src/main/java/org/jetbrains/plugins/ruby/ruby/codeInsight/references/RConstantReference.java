/*
 * Reference from a Ruby constant node, built on RNamedReference. It counts as a constant reference
 * only when the constant is not a call's command, and it offers no completion while the constant
 * sits in parameter position.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.references;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.openapi.project.Project;
import com.intellij.util.ProcessingContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.methodCall.RCallNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.variables.RConstantImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;

public class RConstantReference extends RNamedReference {
  /**
   * Ignores the project and delegates to the two-argument constructor.
   */
  @Deprecated
  public RConstantReference(Project project, RConstant element, RPsiElement realContext) {
    this(element, realContext);
  }

  public RConstantReference(@NotNull RConstant element, @NotNull RPsiElement realContext) {
    super(element, realContext);
  }

  protected boolean isConstantReference() {
    // A non-null command lookup means the constant is used as a call, so the result is false.
    return RCallNavigator.getByCommand(getElement()) == null;
  }

  @Override
  public void addCompletions(@NotNull CompletionParameters parameters, ProcessingContext context, @NotNull CompletionResultSet result) {
    // Casts to RConstantImpl, so the element must be that implementation here.
    if (!((RConstantImpl)myElement).isInParameterPosition()) {
      super.addCompletions(parameters, context, result);
    }
  }
}
