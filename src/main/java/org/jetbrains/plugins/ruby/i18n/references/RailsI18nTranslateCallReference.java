/*
 * Adds Rails lazy lookup to translate-call references, so a key written with a leading dot
 * resolves relative to the current action, controller or view. Scope prefixes are gathered once
 * per reference from every available provider and cached. They are then joined with any explicit
 * scope option to form full scopes. getFullKeys expands a dotted key under each full scope.
 * Completion offers every dictionary key found under those scopes, with the scope prefix removed.
 */
package org.jetbrains.plugins.ruby.i18n.references;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.AtomicNotNullLazyValue;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.i18n.dictionary.I18nDictionary;
import org.jetbrains.plugins.ruby.i18n.folding.RubyI18nFoldingLocaleSettings;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;

/**
 * @see I18nTranslateReference
 */
final class RailsI18nTranslateCallReference extends I18nTranslateReference {
  /**
   * Controller scopes come before view scopes, which fixes the order of full keys;
   * normaliseTranslateKey uses the same list.
   */
  @NotNull
  static final List<RailsI18nLazyScopeProvider> LAZY_SCOPE_PROVIDERS = Arrays.asList(
    new RailsI18nControllerLazyScopeProvider(), new RailsI18nViewLazyScopeProvider()
  );

  /**
   * Built on first access and then reused by every completion and key lookup of this reference.
   */
  @NotNull
  private final AtomicNotNullLazyValue<List<String>> myLazyScopesProvider = AtomicNotNullLazyValue.createValue(this::computeLazyScopes);

  RailsI18nTranslateCallReference(@NotNull RPossibleCall possibleCall, @NotNull PsiElement element, @NotNull Module module) {
    super(possibleCall, element, module);
  }

  @Override
  public void addCompletions(@NotNull CompletionParameters parameters,
                             ProcessingContext context,
                             @NotNull CompletionResultSet result) {
    super.addCompletions(parameters, context, result);

    // With no lazy scopes, only the superclass's ordinary completions apply.
    if (getLazyScopes().isEmpty()) {
      return;
    }

    I18nDictionary dictionary = getDictionary();
    List<String> fullScopes = getFullScopes();

    Collection<String> keys = dictionary.getAllKeys();
    String defaultLocale = RubyI18nFoldingLocaleSettings.getInstance(getProject()).getLocale();
    Map<String, Set<String>> lazyKeyToFullKeys = new HashMap<>();
    // Example: full scope "users.index" and key "users.index.title" give lazy key ".title". When
    // several scopes produce the same lazy key, merge with union collects all of their full keys.
    for (String fullScope : fullScopes) {
      keys.stream()
          .filter(key -> key.startsWith(fullScope))
          .forEach(key -> lazyKeyToFullKeys.merge(key.substring(fullScope.length()), Collections.singleton(key), ContainerUtil::union));
    }

    lazyKeyToFullKeys.forEach((lazyKey, fullKeys) -> {
      Set<String> locales = new HashSet<>();
      // Locales of all full keys behind one lazy key are pooled, so the lookup type reflects every
      // one of them.
      ContainerUtil.map(fullKeys, dictionary::getLocalesByKey).forEach(locales::addAll);
      String type = getLookupTypeFromLocales(defaultLocale, locales);
      result.addElement(createLookupElement(lazyKey, type));
    });
  }

  @Override
  @NotNull
  public List<String> getFullKeys() {
    if (!isLazilyScoped()) {
      return super.getFullKeys();
    }

    // Example: scopes "admin.users.index" and "admin.users" with text ".title" give
    // "admin.users.index.title" and "admin.users.title"; the text's leading dot acts as the
    // separator.
    return ContainerUtil.map(getFullScopes(), scope -> scope + getCanonicalText());
  }

  @NotNull
  private List<String> computeLazyScopes() {
    RPossibleCall element = getElement();
    return LAZY_SCOPE_PROVIDERS.stream()
                               .filter(provider -> provider.isAvailable(element))
                               .flatMap(provider -> provider.getValues(element).stream())
                               .collect(Collectors.toList());
  }

  @NotNull
  private List<String> getFullScopes() {
    String scope = getScope();
    if (scope == null) {
      return getLazyScopes();
    }
    // Example: scope option "forms" and lazy scope "users.index" give "forms.users.index".
    return ContainerUtil.map(getLazyScopes(), lazyScope -> scope + "." + lazyScope);
  }

  @NotNull
  private List<String> getLazyScopes() {
    return myLazyScopesProvider.getValue();
  }

  private boolean isLazilyScoped() {
    // A leading dot alone is not enough; when no provider applies, the key falls back to the
    // superclass's handling.
    return getCanonicalText().startsWith(".") && !getLazyScopes().isEmpty();
  }
}
