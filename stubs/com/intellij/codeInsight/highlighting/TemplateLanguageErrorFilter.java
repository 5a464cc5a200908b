// Stand-in for the host platform's com.intellij.codeInsight.highlighting.TemplateLanguageErrorFilter.
package com.intellij.codeInsight.highlighting;

import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.templateLanguages.TemplateLanguageFileViewProvider;
import com.intellij.psi.tree.TokenSet;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Hides the parse errors of a template's data language (HTML and the like) that the template's own
 * code causes; the stand-in keeps every error unless a subclass says otherwise.
 */
public abstract class TemplateLanguageErrorFilter extends HighlightErrorFilter {
  private final TokenSet myTemplateExpressionStartTokens;
  private final Class<? extends TemplateLanguageFileViewProvider> myProviderClass;
  private final Set<String> myKnownLanguageIds;

  protected TemplateLanguageErrorFilter(TokenSet templateExpressionStartTokens,
                                        Class<? extends TemplateLanguageFileViewProvider> providerClass, String... knownSubLanguageIds) {
    myTemplateExpressionStartTokens = templateExpressionStartTokens;
    myProviderClass = providerClass;
    myKnownLanguageIds = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(knownSubLanguageIds)));
  }

  @Override
  public boolean shouldHighlightErrorElement(PsiErrorElement element) {
    return true;
  }
}
