/*
 * Adds a "Ruby i18n strings" checkbox to the code folding options, bound through getter and setter
 * to the collapse flag in I18nFoldingSettings.
 */
package org.jetbrains.plugins.ruby.i18n.folding;

import com.intellij.application.options.editor.CodeFoldingOptionsProvider;
import com.intellij.openapi.options.BeanConfigurable;

public class I18nFoldingOptionsProvider extends BeanConfigurable<I18nFoldingSettings> implements CodeFoldingOptionsProvider {

  public I18nFoldingOptionsProvider() {
    super(I18nFoldingSettings.getInstance(), "Ruby i18n");
    I18nFoldingSettings settings = getInstance();
    checkBox("Ruby i18n strings", settings::isCollapseI18nMessages, settings::setCollapseI18nMessages);
  }
}
