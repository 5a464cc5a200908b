/*
 * Decides whether the first completion suggestion is preselected. The check uses the language at
 * the caret offset, not the file's language. Where that language is Ruby, the user's Ruby code
 * insight setting decides. For any other language, the answer is always true.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.completion;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionPreselectionBehaviourProvider;
import com.intellij.lang.Language;
import com.intellij.psi.util.PsiUtilCore;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.RubyCodeInsightSettings;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;

public class RubyCompletionPreselectionBehaviourProvider extends CompletionPreselectionBehaviourProvider {
  public boolean shouldPreselectFirstSuggestion(@NotNull CompletionParameters parameters) {
    final Language language = PsiUtilCore.getLanguageAtOffset(parameters.getPosition().getContainingFile(), parameters.getOffset());
    return language == RubyLanguage.INSTANCE
           ? RubyCodeInsightSettings.getInstance().isPreselectFirstCompletionElement()
           : true;
  }
}
