/*
 * Registers exception-name completion for Ruby and decides when typing opens it automatically.
 * Basic completion runs the provider only where the filter places the caret in a rescue exception
 * list; the auto-popup test is broader, allowing any position inside a rescue clause but outside
 * its body.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.completion.exception;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.psi.PsiElement;
import com.intellij.psi.filters.position.FilterPattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;

public class RubyExceptionCompletionContributor extends CompletionContributor {

  /**
   * Built once and shared, since the filter keeps no state.
   */
  private final static FilterPattern EXCEPTIONS_FILTER_PATTERN =
    new FilterPattern(new ExceptionCompletionFilter());

  public RubyExceptionCompletionContributor() {
    extend(CompletionType.BASIC,
           PlatformPatterns.psiElement().withLanguage(RubyLanguage.INSTANCE).and(EXCEPTIONS_FILTER_PATTERN),
           new ExceptionCompletionProvider()
    );
  }

  @Override
  public boolean invokeAutoPopup(@NotNull PsiElement position, char typeChar) {
    // Typing a comma or equals sign never opens the popup.
    if (StringUtil.containsChar(",=", typeChar)) return false;

    if (ExceptionCompletionFilter.isInRescue(position) && !ExceptionCompletionFilter.isInRescueBody(position)) {
      return true;
    }
    return false;
  }
}
