/*
 * Reference from a Ruby translate call's string or symbol argument to translation records in the
 * module's i18n dictionary. The full key is the literal's text, prefixed with the call's scope
 * option when one is given. multiResolveInner looks that key up in every locale entry that has it
 * and wraps each found record with its entry in an I18nResolveResult. Completion lists dictionary
 * keys, trimmed to the scope and labelled with the locales that define them, while a rename keeps
 * the dotted prefix and swaps only the last segment. The scope is computed once per reference and
 * cached.
 */
package org.jetbrains.plugins.ruby.i18n.references;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.AtomicNullableLazyValue;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;
import com.intellij.util.PlatformIcons;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.i18n.I18nProvider;
import org.jetbrains.plugins.ruby.i18n.I18nTranslateCallType;
import org.jetbrains.plugins.ruby.i18n.dictionary.I18nDictionary;
import org.jetbrains.plugins.ruby.i18n.folding.RubyI18nFoldingLocaleSettings;
import org.jetbrains.plugins.ruby.i18n.locales.LocaleEntry;
import org.jetbrains.plugins.ruby.rails.RailsIcons;
import org.jetbrains.plugins.ruby.ruby.codeInsight.completion.RubyLookupElement;
import org.jetbrains.plugins.ruby.ruby.codeInsight.references.StringOrSymbolReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;

public class I18nTranslateReference extends StringOrSymbolReference {
  /**
   * Separator between key segments and between scope parts; dotted keys such as a.b.c are split
   * and joined on it.
   */
  public static final @NotNull String KEY_SEPARATOR = ".";
  public static final @NotNull List<String> OPTIONS = ContainerUtil.immutableList("cascade",
                                                                                  "count",
                                                                                  "deep_interpolation",
                                                                                  "default",
                                                                                  "exception_handler",
                                                                                  "fallback",
                                                                                  "fallback_in_progress",
                                                                                  "format",
                                                                                  "locale",
                                                                                  "object",
                                                                                  "raise",
                                                                                  "resolve",
                                                                                  "scope",
                                                                                  "separator",
                                                                                  "throw");

  /**
   * When completing inside a symbol (the character before the inserted text is ':'), the key is
   * rebuilt as a symbol. If the symbol's content comes out quoted, for instance when the factory
   * quotes a dotted key, the inserted text is replaced by that quoted form so the symbol stays
   * valid Ruby.
   */
  private static final InsertHandler<RubyLookupElement> INSERT_HANDLER = new InsertHandler<>() {
    @Override
    public void handleInsert(@NotNull InsertionContext context, @NotNull RubyLookupElement item) {
      final Document document = context.getDocument();
      final int startOffset = context.getStartOffset();

      // startOffset > 0 keeps charAt from reading before the start of the document.
      if (startOffset > 0 && document.getCharsSequence().charAt(startOffset - 1) == ':') {
        final RSymbol symbol = RubyElementFactory.createSymbol(context.getFile(), item.getLookupString());
        final String text = symbol.getContent().getText();
        if (text.startsWith("'")) {
          document.replaceString(startOffset, context.getTailOffset(), text);
        }
      }
    }
  };

  private final @NotNull Module myModule;
  /**
   * The scope is derived lazily on first use and then reused, since getScope runs on every
   * completion and key lookup; the nullable lazy value also caches a null result.
   */
  private final @NotNull AtomicNullableLazyValue<String> myScopeProvider = AtomicNullableLazyValue.createValue(() -> computeScope());

  I18nTranslateReference(@NotNull RPossibleCall possibleCall, @NotNull PsiElement element, @NotNull Module module) {
    super(possibleCall, element);
    myModule = module;
  }

  @NotNull
  @Override
  public RPossibleCall getElement() {
    return (RPossibleCall)myElement;
  }

  @NotNull
  @Override
  public String getCanonicalText() {
    String foundKey = RubyPsiUtil.getElementText(getStringOrSymbol());
    // When the literal's text cannot be obtained, the marker *INVALID* is returned so callers
    // always get a non-null key.
    return StringUtil.notNullize(foundKey, "*INVALID*");
  }

  @Nullable
  @Override
  public PsiElement handleElementRename(@NotNull String newElementName) {
    String oldKey = getCanonicalText();
    // Only the last segment changes: renaming users.name.first to last keeps the prefix
    // users.name. and yields users.name.last, while a key without a dot is replaced whole.
    String prefix = oldKey.contains(KEY_SEPARATOR) ? oldKey.substring(0, oldKey.lastIndexOf(KEY_SEPARATOR) + 1) : "";
    return rename(getStringOrSymbol(), prefix + newElementName);
  }

  @Override
  public boolean isReferenceTo(@NotNull PsiElement element) {
    // Besides matching by resolution, the target's own provider must accept it as a translation
    // target.
    return super.isReferenceTo(element) && I18nProvider.forElement(element).canBeTranslationReferenceTarget(element);
  }

  @Override
  public void addCompletions(@NotNull CompletionParameters parameters, ProcessingContext context, @NotNull CompletionResultSet result) {
    I18nDictionary dictionary = getDictionary();
    // The scope ends with the separator, so for scope users only keys starting with users. match
    // and are offered without it: users.name becomes name, while usersx.name is skipped.
    String scope = isScoped() ? getScope() + KEY_SEPARATOR : null;
    // The folding locale setting picks which locale is named first in each item's locale summary.
    String defaultLocale = RubyI18nFoldingLocaleSettings.getInstance(getProject()).getLocale();
    for (String key : dictionary.getAllKeys()) {
      String type = getLookupTypeFromLocales(defaultLocale, dictionary.getLocalesByKey(key));
      if (scope == null) {
        result.addElement(createLookupElement(key, type));
      }
      else if (key.startsWith(scope)) {
        result.addElement(createLookupElement(key.substring(scope.length()), type));
      }
    }
  }

  @Override
  protected ResolveResult @NotNull [] multiResolveInner(boolean incompleteCode) {
    I18nDictionary dictionary = getDictionary();
    List<String> keys = getFullKeys();
    List<ResolveResult> results = new ArrayList<>();

    // A key may exist in several locales, so one result is produced per locale entry holding a
    // record; a key defined in en and fr resolves to two targets, and entries without the record
    // are skipped.
    for (String key : keys) {
      for (LocaleEntry localeEntry : dictionary.getLocaleEntriesByKey(key)) {
        PsiElement record = localeEntry.getRecord(key);
        if (record != null) {
          results.add(new I18nResolveResult(record, localeEntry));
        }
      }
    }

    return results.toArray(ResolveResult.EMPTY_ARRAY);
  }

  /**
   * The string or symbol literal that holds the key: the place where problems with the key are
   * shown.
   */
  public @NotNull PsiElement getReferenceContent() {
    return getStringOrSymbol();
  }

  public @NotNull List<String> getFullKeys() {
    // A leading separator is dropped before the scope is prepended, so key .name with scope users
    // gives users.name rather than users..name; without a scope, .name becomes name.
    String key = StringUtil.trimStart(getCanonicalText(), KEY_SEPARATOR);
    return Collections.singletonList(isScoped() ? getScope() + KEY_SEPARATOR + key : key);
  }

  public @NotNull I18nDictionary getDictionary() {
    return I18nProvider.getDictionary(myModule);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    I18nTranslateReference reference = (I18nTranslateReference)o;

    // Besides the base class's equality, both references must point into the same module; hashCode
    // mixes the module in to stay consistent with this.
    if (!myModule.equals(reference.myModule)) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + myModule.hashCode();
    return result;
  }

  protected @Nullable String getScope() {
    return myScopeProvider.getValue();
  }

  protected boolean isScoped() {
    String prefix = getScope();
    // An empty scope counts the same as no scope.
    return prefix != null && !prefix.isEmpty();
  }

  private @Nullable String computeScope() {
    // Scope option parts are joined with dots, so parts users and profile give users.profile; an
    // empty join is turned into null.
    return StringUtil.nullize(String.join(KEY_SEPARATOR, I18nTranslateCallType.getScopeOption(getElement())));
  }

  protected static @NotNull LookupElement createLookupElement(@NotNull String key, @NotNull String type) {
    // Key lookup items share INSERT_HANDLER along with the property and Rails locale icons.
    return new RubyLookupElement(key, null, type, false, PlatformIcons.PROPERTY_ICON, RailsIcons.RAILS_I18N_LOCALE_ICON, INSERT_HANDLER);
  }

  protected static @NotNull String getLookupTypeFromLocales(@NotNull String defaultLocale, @NotNull Collection<String> locales) {
    // The default locale sorts first (true ranks above false once reversed), and the remaining
    // locales follow in natural order.
    List<String> sortedLocales = ContainerUtil.sorted(locales, Comparator.comparing((String l) -> defaultLocale.equals(l))
                                                .reversed()
                                                .thenComparing(Comparator.naturalOrder()));
    // With default en, locales fr and en give "en and fr", while fr, de and en give "en and 2
    // others". A single locale is printed alone, and an empty collection gives an empty string.
    return sortedLocales.size() <= 2 ? String.join(" and ", sortedLocales) : sortedLocales.get(0) + " and " + (sortedLocales.size() - 1) + " others";
  }
}
