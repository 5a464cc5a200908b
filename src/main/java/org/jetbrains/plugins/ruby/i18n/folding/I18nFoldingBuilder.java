/*
 * Folds Ruby translate calls in the editor into a quoted preview of their translated text.
 * buildFoldRegions walks the PSI tree and resolves each translate call's references against one
 * chosen locale. It stores a shortened translation on the call under a user-data key and records a
 * folding descriptor; getPlaceholderText later reads that key back to draw the fold. When no
 * reference yields a non-blank translation, the call's default-translation option is used instead.
 * The locale settings object is always a dependency, so changing the locale invalidates the folds.
 */
package org.jetbrains.plugins.ruby.i18n.folding;

import com.intellij.lang.ASTNode;
import com.intellij.lang.folding.FoldingBuilderEx;
import com.intellij.lang.folding.FoldingDescriptor;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.i18n.I18nProvider;
import org.jetbrains.plugins.ruby.i18n.I18nTranslateCallType;
import org.jetbrains.plugins.ruby.i18n.dictionary.I18nDictionary;
import org.jetbrains.plugins.ruby.i18n.locales.LocaleEntry;
import org.jetbrains.plugins.ruby.i18n.references.I18nResolveResult;
import org.jetbrains.plugins.ruby.i18n.references.I18nTranslateReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyRecursiveElementVisitor;

public class I18nFoldingBuilder extends FoldingBuilderEx {
  /**
   * Carries the preview text from buildFoldRegions to getPlaceholderText; it is put on the RCall
   * and read back through node.getPsi(), so both must reach the same element.
   */
  private static final Key<String> KEY = Key.create("RAILS_I18N_VALUE");

  @NotNull
  @Override
  public FoldingDescriptor[] buildFoldRegions(@NotNull PsiElement root, @NotNull Document document, boolean quick) {
    Module module = ModuleUtilCore.findModuleForPsiElement(root);
    I18nDictionary dictionary = I18nDictionary.forModule(module);
    // With i18n support off or no dictionary for the module, the file gets no folds.
    if (!I18nProvider.isI18nSupportEnabled(module) || dictionary == null) {
      return FoldingDescriptor.EMPTY;
    }

    RubyI18nFoldingLocaleSettings settings = RubyI18nFoldingLocaleSettings.getInstance(root.getProject());
    // The locale is chosen once per pass and used for every call in the file.
    String locale = getLocale(module, settings);
    List<FoldingDescriptor> descriptors = new ArrayList<>();

    root.accept(new RubyRecursiveElementVisitor() {
      @Override
      public void visitRCall(RCall rCall) {
        // Only calls that are not translate calls are passed to super.visitRCall to keep the walk
        // going.
        if (!(rCall.getCallType() instanceof I18nTranslateCallType)) {
          super.visitRCall(rCall);
          return;
        }

        for (PsiReference reference : rCall.getReferences()) {
          // This cast expects every reference of a translate call to be an I18nTranslateReference.
          I18nTranslateReference translateRef = (I18nTranslateReference)reference;
          // Null when no resolve result belongs to the chosen locale, in which case the next
          // reference is tried.
          PsiElement resolveElement = ObjectUtils.doIfNotNull(findResolveResult(translateRef, locale), r -> r.getElement());
          if (resolveElement == null) continue;

          I18nProvider provider = I18nProvider.forElement(resolveElement);
          String translation = provider.getTranslation(resolveElement);
          if (StringUtil.isEmptyOrSpaces(translation)) continue;

          // A long translation is cut to fit 50 characters and ends in an ellipsis; suffix length
          // 0 keeps none of its tail.
          rCall.putUserData(KEY, StringUtil.shortenTextWithEllipsis(translation, 50, 0, true));
          // The first usable reference wins, and the return skips the default-translation fallback
          // below. The fold depends on the locale settings and on the file holding the
          // translation.
          descriptors.add(createFoldingDescriptor(rCall, settings, resolveElement.getContainingFile()));
          return;
        }

        // Fallback for calls where no reference gave a non-blank translation in the chosen locale.
        String defaultTranslation = I18nTranslateCallType.getDefaultTranslationOption(rCall);
        if (StringUtil.isEmptyOrSpaces(defaultTranslation)) {
          return;
        }
        rCall.putUserData(KEY, StringUtil.shortenTextWithEllipsis(defaultTranslation, 50, 0, true));
        // The default text is not tied to one file, so every locale file of the chosen locale is
        // added as a dependency next to the settings.
        Set<Object> dependencies = ContainerUtil.newHashSet(settings);
        Collection<LocaleEntry> entryList = dictionary.getLocaleEntriesByLocale(locale);
        entryList.stream()
          .map(LocaleEntry::getPsiFile)
          .forEach(dependencies::add);

        descriptors.add(createFoldingDescriptor(rCall, dependencies.toArray()));
      }
    });

    return descriptors.toArray(FoldingDescriptor.EMPTY);
  }

  @Nullable
  @Override
  public String getPlaceholderText(@NotNull ASTNode node) {
    // Wraps the stored preview in double quotes.
    return "\"" + node.getPsi().getUserData(KEY) + "\"";
  }

  @Override
  public boolean isCollapsedByDefault(@NotNull ASTNode node) {
    // One application-wide flag decides this for every i18n fold.
    return I18nFoldingSettings.getInstance().isCollapseI18nMessages();
  }

  @NotNull
  private static FoldingDescriptor createFoldingDescriptor(@NotNull RCall call, @NotNull Object... dependencies) {
    // The placeholder is left null so the editor asks getPlaceholderText, and the set drops
    // repeated dependencies.
    FoldingDescriptor descriptor = new FoldingDescriptor(call.getNode(), call.getTextRange(), null, ContainerUtil.set(dependencies));
    descriptor.setCanBeRemovedWhenCollapsed(true);
    return descriptor;
  }

  @NotNull
  private static String getLocale(@NotNull Module module, @NotNull RubyI18nFoldingLocaleSettings settings) {
    Collection<LocaleEntry> localeEntries = I18nProvider.getAllLocaleEntries(module);
    List<String> locales = ContainerUtil.mapNotNull(localeEntries, LocaleEntry::getLocale);
    String locale = settings.getLocale();
    // Example: saved locale "de" with module locales [en, fr] gives "en". If the module has no
    // locales, the saved value is kept even though nothing matches it.
    if (!locales.contains(locale) && !locales.isEmpty()) {
      locale = locales.get(0);
    }
    return locale;
  }

  @Nullable
  private static ResolveResult findResolveResult(@NotNull I18nTranslateReference translateRef, @NotNull String locale) {
    ResolveResult[] resolveResults = translateRef.multiResolve(false);
    // Each result is cast to I18nResolveResult, and the first whose locale entry equals the locale
    // is returned.
    return ContainerUtil.find(resolveResults, r -> ((I18nResolveResult)r).getLocaleEntry().getLocale().equals(locale));
  }
}
