/*
 * Find-usages handler for a FactoryBot model call argument. When the searched element is the
 * model's name argument, the call's alias arguments become secondary elements, so their usages are
 * found as well; when searching from an alias, there are no secondary elements.
 */
package org.jetbrains.plugins.ruby.factoryBot.lang.findUsages;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.factoryBot.lang.psi.util.RubyFactoryBotPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.search.RubyFindUsagesHandler;

final class RubyFactoryBotFindUsagesHandler extends RubyFindUsagesHandler {
  private final RCall myCall;

  RubyFactoryBotFindUsagesHandler(@NotNull final RCall call, @NotNull final PsiElement psiElement) {
    super(psiElement);
    myCall = call;
  }

  @NotNull
  @Override
  public PsiElement[] getSecondaryElements() {
    // Compared through the PSI manager's equivalence check rather than by reference.
    if (myCall.getManager().areElementsEquivalent(RubyFactoryBotPsiUtil.getModelNameElement(myCall), getPsiElement())) {
      return RubyFactoryBotPsiUtil.getModelAliasElements(myCall).toArray(PsiElement.EMPTY_ARRAY);
    } else {
      return PsiElement.EMPTY_ARRAY;
    }
  }
}
