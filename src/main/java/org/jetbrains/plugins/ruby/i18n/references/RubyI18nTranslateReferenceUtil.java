/*
 * Builds translation-key references for a translate call and turns lazy keys into absolute ones.
 * References cover the first argument plus any default-key option elements, kept only when they
 * are plain strings or symbols. In a Rails app, calls not made on I18n get the lazy-scope
 * reference; I18n receivers and non-Rails modules get the plain one. normaliseTranslateKey applies
 * the same scope providers to a raw key string.
 */
package org.jetbrains.plugins.ruby.i18n.references;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.i18n.I18nTranslateCallType;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.ruby.interpret.RubyInterpretUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

public final class RubyI18nTranslateReferenceUtil {
  private RubyI18nTranslateReferenceUtil() {
  }

  @NotNull
  public static List<I18nTranslateReference> createTranslateReferences(@NotNull RPossibleCall possibleCall, @NotNull Module module) {
    // Produces no references when there is no key argument or when
    // I18nTranslateCallType.isSimpleScopeOption rejects the call.
    if (possibleCall.getArguments().isEmpty() || !I18nTranslateCallType.isSimpleScopeOption(possibleCall)) {
      return Collections.emptyList();
    }

    PsiElement keyElement = possibleCall.getArguments().get(0);

    List<PsiElement> defaultElements = I18nTranslateCallType.getDefaultKeysOptionElements(possibleCall);
    // The key element is placed first, so its reference precedes those of the defaults. Filtering
    // may drop any element, including the key.
    List<PsiElement> elements = ContainerUtil.filter(ContainerUtil.prepend(defaultElements, keyElement),
                                                     RubyInterpretUtil::isSimpleStringOrSymbolElement);

    if (RailsApp.fromModule(module) != null) {
      // A call on the I18n receiver gets no lazy scopes, even inside Rails.
      if (isI18nTranslateCall(possibleCall)) {
        return ContainerUtil.map(elements, element -> new I18nTranslateReference(possibleCall, element, module));
      }
      return ContainerUtil.map(elements, element -> new RailsI18nTranslateCallReference(possibleCall, element, module));
    }
    return ContainerUtil.map(elements, element -> new I18nTranslateReference(possibleCall, element, module));
  }

  @NotNull
  public static List<String> normaliseTranslateKey(@NotNull String key, @NotNull PsiElement context) {
    if (key.startsWith(".")) {
      // Example: key ".title" with lazy scope "admin.users.form" gives "admin.users.form.title".
      // Each scope has no trailing dot, so the key's own dot joins them, and every available
      // provider adds its own candidates.
      List<String> normalisedKeys = RailsI18nTranslateCallReference.LAZY_SCOPE_PROVIDERS.stream()
                                                                                         .filter(provider -> provider.isAvailable(context))
                                                                                         .flatMap(provider -> provider.getValues(context)
                                                                                                                      .stream())
                                                                                         .map(lazyScope -> lazyScope + key)
                                                                                         .collect(Collectors.toList());
      if (!normalisedKeys.isEmpty()) {
        return normalisedKeys;
      }
    }
    // Reached for undotted keys or when no provider applies; a leading dot is trimmed, so ".title"
    // becomes "title".
    return Collections.singletonList(StringUtil.trimStart(key, "."));
  }

  private static boolean isI18nTranslateCall(@NotNull RPossibleCall possibleCall) {
    RPsiElement receiver = possibleCall.getReceiver();
    if (receiver == null) {
      return false;
    }
    // Compares the receiver's source text exactly, so only the literal text "I18n" counts.
    return receiver.getText().equals("I18n");
  }
}
