/*
 * A PsiParameterList view of a Ruby method. The parameter count comes from the wrapped method's
 * Ruby arguments, but no PsiParameter objects are supplied and no index is ever found.
 */
package org.jetbrains.plugins.ruby.jruby.psi;

import com.intellij.psi.PsiParameter;
import com.intellij.psi.PsiParameterList;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgument;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;

public class RubyParameterListWrapper extends RubyPsiElementWrapper implements PsiParameterList {

  public RubyParameterListWrapper(RMethod wrappedMethod) {
    super(wrappedMethod);
  }

  @NotNull
  @Override
  public PsiParameter[] getParameters() {
    // Returns an empty array even when getParametersCount is above zero, so callers must not
    // expect the two to match.
    return PsiParameter.EMPTY_ARRAY;
  }

  private List<RArgument> getDelegateArguments() {
    // The cast holds because the only constructor hands an RMethod to the wrapper base.
    return ((RMethod)myDelegate).getArguments();
  }

  @Override
  public int getParameterIndex(@NotNull PsiParameter parameter) {
    // Because getParameters returns no parameters, no passed parameter is ever found.
    return -1;
  }

  @Override
  public int getParametersCount() {
    return getDelegateArguments().size();
  }
}
