// Stand-in for the host platform's com.intellij.codeInsight.completion.CompletionContributor.
package com.intellij.codeInsight.completion;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.patterns.ElementPattern;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;

import java.util.ArrayList;
import java.util.List;

/** Registers completion providers for places, and runs those whose place matches the caret's element. */
public abstract class CompletionContributor {
  public static final ExtensionPointName<CompletionContributor> EP = ExtensionPointName.create("com.intellij.completion.contributor");

  private final List<Registration> myProviders = new ArrayList<>();

  private static final class Registration {
    final CompletionType type;
    final ElementPattern<? extends PsiElement> place;
    final CompletionProvider<CompletionParameters> provider;

    Registration(CompletionType type, ElementPattern<? extends PsiElement> place, CompletionProvider<CompletionParameters> provider) {
      this.type = type;
      this.place = place;
      this.provider = provider;
    }
  }

  public final void extend(CompletionType type, ElementPattern<? extends PsiElement> place,
                           CompletionProvider<CompletionParameters> provider) {
    myProviders.add(new Registration(type, place, provider));
  }

  /** Runs every registered provider of the parameters' type whose place accepts the caret's element. */
  public void fillCompletionVariants(CompletionParameters parameters, CompletionResultSet result) {
    for (Registration registration : myProviders) {
      if (result.isStopped()) return;
      if (registration.type != null && registration.type != parameters.getCompletionType()) continue;
      ProcessingContext context = new ProcessingContext();
      if (accepts(registration.place, parameters.getPosition(), context)) {
        registration.provider.addCompletionVariants(parameters, context, result);
      }
    }
  }

  private static boolean accepts(ElementPattern<?> pattern, Object element, ProcessingContext context) {
    return pattern == null || pattern.accepts(element, context);
  }

  public void beforeCompletion(CompletionInitializationContext context) {
  }

  public boolean invokeAutoPopup(PsiElement position, char typeChar) {
    return false;
  }
}
