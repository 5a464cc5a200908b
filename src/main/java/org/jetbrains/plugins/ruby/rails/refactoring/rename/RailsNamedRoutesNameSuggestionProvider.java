/*
 * Offers the current name of a named route as a rename suggestion. For a call in one of the app's
 * routes files whose first argument is a symbol, the symbol's short name goes into the caller's
 * result set. The method returns no SuggestedNameInfo and no completions, so it contributes only
 * through that set.
 */
package org.jetbrains.plugins.ruby.rails.refactoring.rename;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.codeStyle.SuggestedNameInfo;
import com.intellij.refactoring.rename.NameSuggestionProvider;
import com.intellij.usageView.UsageViewUtil;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

public class RailsNamedRoutesNameSuggestionProvider implements NameSuggestionProvider {

  @Override
  public SuggestedNameInfo getSuggestedNames(final PsiElement element,
                                             @Nullable final PsiElement nameSuggestionContext,
                                             final Set<String> result) {
    final RailsApp app = RailsApp.fromPsiElement(element);

    // The same routes-file and RCall test that NamedRouteRenameProcessor uses decides which
    // elements get a suggestion.
    if (element instanceof RCall && app != null && app.getRoutesFiles().contains(element.getContainingFile().getVirtualFile())) {
      final RCall call = (RCall)element;
      final List<RPsiElement> args = call.getArguments();
      // Calls with no arguments, or with a first argument that is not a symbol, add nothing.
      if (args.size() > 0 && args.get(0) instanceof RSymbol) {
        result.add(UsageViewUtil.getShortName(args.get(0)));
      }
    }

    return null;
  }

  @Override
  public Collection<LookupElement> completeName(final PsiElement element, @Nullable final PsiElement nameSuggestionContext, final String prefix) {
    // No completion variants are offered for route names.
    return null;
  }
}
