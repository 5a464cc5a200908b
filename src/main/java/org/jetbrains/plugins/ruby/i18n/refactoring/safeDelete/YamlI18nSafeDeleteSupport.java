/*
 * Singleton safe-delete support for YAML locale files: before deletion it removes the whitespace
 * around a translation element.
 */
package org.jetbrains.plugins.ruby.i18n.refactoring.safeDelete;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.i18n.locales.I18nYAMLAdapter;
import org.jetbrains.yaml.YAMLUtil;

public final class YamlI18nSafeDeleteSupport implements RubyI18nSafeDeleteSupport {
  public static final RubyI18nSafeDeleteSupport INSTANCE = new YamlI18nSafeDeleteSupport();

  /**
   * Private constructor: callers use the shared INSTANCE.
   */
  private YamlI18nSafeDeleteSupport() {
  }

  @Override
  public void prepareForDeletion(final @NotNull PsiElement element) {
    // Elements the YAML adapter does not treat as translations are left untouched.
    if (!I18nYAMLAdapter.isTranslationElement(element)) {
      return;
    }
    YAMLUtil.deleteSurroundingWhitespace(element);
  }
}
