/*
 * Routes each i18n query for an ERB element to the I18nProvider that matches the template-language
 * file behind the element's containing file. getTemplateFile resolves that file, and
 * getTemplateProvider turns it into a provider. When there is no element, containing file or
 * template file, queries go to NULL_PROVIDER rather than failing. Most methods pass the original
 * element on unchanged, while createLocaleEntry passes the resolved template file instead.
 */
package org.jetbrains.plugins.ruby.erb.i18n;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.templateLanguages.TemplateLanguageUtil;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.i18n.I18nProvider;
import org.jetbrains.plugins.ruby.i18n.locales.LocaleEntry;

/**
 * E.g. <%= t('thing1') %> <%= t('thing2') %>
 */
public final class ErbI18nProvider extends I18nProvider {
    @Nullable
    @Override
    public LocaleEntry createLocaleEntry(@NotNull PsiFile file, @NotNull String localesRootPath) {
        // The template file, not the ERB file itself, is what the delegate provider builds the
        // locale entry from; a null result here ends the call with null.
        final PsiFile templateFile = getTemplateFile(file);
        if (templateFile == null) {
            return null;
        }

        return getTemplateProvider(file).createLocaleEntry(templateFile, localesRootPath);
    }

    @Override
    public boolean isTranslationElement(@NotNull PsiElement element) {
        return getTemplateProvider(element).isTranslationElement(element);
    }

    @Nullable
    @Override
    public String getTranslation(@Nullable PsiElement element) {
        return getTemplateProvider(element).getTranslation(element);
    }

    @Nullable
    @Override
    public String getKeyText(@Nullable PsiElement element) {
        return getTemplateProvider(element).getKeyText(element);
    }

    @Nullable
    @Override
    public PsiElement getKeyElement(@Nullable PsiElement element) {
        return getTemplateProvider(element).getKeyElement(element);
    }

    @Nullable
    @Override
    public String getFullKey(@Nullable PsiElement element) {
        return getTemplateProvider(element).getFullKey(element);
    }

    @Override
    public boolean canBeTranslationReferenceTarget(@NotNull PsiElement element) {
        return getTemplateProvider(element).canBeTranslationReferenceTarget(element);
    }

    /**
     * Never returns null, so every delegating method above can call straight through without its
     * own null check.
     */
    private static @NotNull I18nProvider getTemplateProvider(@Nullable PsiElement element) {
        final PsiFile templateFile = getTemplateFile(element);
        if (templateFile == null) {
            return NULL_PROVIDER;
        }
        return forElement(templateFile);
    }

    private static @Nullable PsiFile getTemplateFile(@Nullable PsiElement element) {
        // doIfNotNull yields null for a null element, so a null element and an element with no
        // containing file both end with a null template file.
        PsiFile containingFile = ObjectUtils.doIfNotNull(element, PsiElement::getContainingFile);
        if (containingFile == null) {
            return null;
        }
        return TemplateLanguageUtil.getTemplateFile(containingFile);
    }
}
