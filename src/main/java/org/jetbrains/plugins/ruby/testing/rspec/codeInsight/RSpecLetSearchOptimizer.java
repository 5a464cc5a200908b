/*
 * Narrows where a let definition can be used to the example group block that encloses it, so usage
 * searches only look inside that block; it never excludes any scope.
 */
package org.jetbrains.plugins.ruby.testing.rspec.codeInsight;

import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.LocalSearchScope;
import com.intellij.psi.search.ScopeOptimizer;
import com.intellij.psi.search.SearchScope;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.testing.rspec.RSpecUtil;

public class RSpecLetSearchOptimizer implements ScopeOptimizer {
  @Nullable
  public GlobalSearchScope getScopeToExclude(@NotNull final PsiElement element) {
    return null;
  }

  @Nullable
  public SearchScope getRestrictedUseScope(@NotNull final PsiElement element) {
    final RCall call = RSpecUtil.findLetCall(element);
    // Null leaves the use scope unrestricted, both here when the element is not a let call and
    // below when no simple covering example group is found.
    if (call == null) {
      return null;
    }
    final RBlockCall coveringExampleGroup = RSpecUtil.getSimpleCoveringExampleGroupScope(call);
    return coveringExampleGroup == null ? null : new LocalSearchScope(coveringExampleGroup);
  }
}
