/*
 * Resolves an argument value that the parent dependency finds, by hash key or by position, into
 * the element that value refers to rather than the raw argument. Both paths turn the expression
 * into a parameter-definition reference and resolve it, returning null when the matcher finds no
 * definition or resolution fails.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.matcher.MatchResult;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.matcher.ParamDefMatcher;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

public class ResolvingParamDependency extends ArgumentValueParamDependency {

  public ResolvingParamDependency(final String key) {
    super(key);
  }

  public ResolvingParamDependency(int index) {
    super(index);
  }

  @Override
  @Nullable
  protected PsiElement getValueByKeyValue(@NotNull final RPsiElement key, @NotNull final RPsiElement expr) {
    final MatchResult mr = ParamDefMatcher.match(expr);
    if (mr != null) {
      // The reference is anchored on the key, while its alternatives and context come from
      // matching the value expression.
      final ParamDefReference paramDefReference = new ParamDefReference(key, mr.getAlternatives(), mr.getContext(), null);
      final PsiElement res = paramDefReference.resolve();
      if (res != null) return res;
    }
    return null;
  }

  @Override
  @Nullable
  protected PsiElement getValueByArgAtIndex(@NotNull final RPsiElement arg) {
    final ParamDefReference paramDefReference = ParamDefMatcher.createParamDefReference(arg, null);
    return paramDefReference != null ? paramDefReference.resolve() : null;
  }
}
