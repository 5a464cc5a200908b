/*
 * Decides whether completion usage statistics are kept for each lookup element. In a file that
 * ERbPsiUtil treats as a template language root, elements whose lookup string begins with "%" get
 * StatisticsInfo.EMPTY, and every other case returns null.
 */
package org.jetbrains.plugins.ruby.erb.codeInsight.completion;

import com.intellij.codeInsight.completion.CompletionLocation;
import com.intellij.codeInsight.completion.CompletionStatistician;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.statistics.StatisticsInfo;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.erb.psi.ERbPsiUtil;

/**
 * Keeps lookup items starting with "%" out of completion statistics in template language roots.
 */
public class ERbCompletionStatistician extends CompletionStatistician {
  @Override
  public StatisticsInfo serialize(@NotNull LookupElement element, @NotNull CompletionLocation location) {
    final PsiFile context = location.getCompletionParameters().getOriginalFile();
    if (ERbPsiUtil.isTemplateLanguageRoot(context)) {
      if (element.getLookupString().startsWith("%")) {
        return StatisticsInfo.EMPTY;
      }
    }
    // Null gives no verdict, leaving the element to other statisticians or the default handling.
    return null;
  }
}
