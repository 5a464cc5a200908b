/*
 * Accepts any RPsiElement for find usages and wraps each accepted element in a new
 * RubyFindUsagesHandler, ignoring whether the request is a full search or usage highlighting.
 */
package org.jetbrains.plugins.ruby.ruby.lang.search;

import com.intellij.find.findUsages.FindUsagesHandler;
import com.intellij.find.findUsages.FindUsagesHandlerFactory;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

public class RubyFindUsagesFactory extends FindUsagesHandlerFactory {

  @Override
  public FindUsagesHandler createFindUsagesHandler(@NotNull PsiElement element, boolean forHighlightUsages) {
    return new RubyFindUsagesHandler(element);
  }

  @Override
  public boolean canFindUsages(@NotNull PsiElement element) {
    return element instanceof RPsiElement;
  }
}
