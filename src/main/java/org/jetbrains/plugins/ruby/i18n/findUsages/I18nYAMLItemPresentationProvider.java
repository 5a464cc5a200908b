/*
 * Builds how a YAML key-value appears in navigation lists. It shows the entry's translation text,
 * or the key text when there is no translation, then the containing file name in brackets and the
 * element's own icon. Each value is computed when the presentation is queried, not when it is
 * created.
 */
package org.jetbrains.plugins.ruby.i18n.findUsages;

import com.intellij.navigation.ItemPresentation;
import com.intellij.navigation.ItemPresentationProvider;
import com.intellij.openapi.util.text.StringUtil;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.i18n.locales.I18nYAMLAdapter;
import org.jetbrains.yaml.psi.YAMLKeyValue;

public class I18nYAMLItemPresentationProvider implements ItemPresentationProvider<YAMLKeyValue> {

  @Override
  public ItemPresentation getPresentation(@NotNull final YAMLKeyValue keyValue) {
    return new ItemPresentation() {
      @Override
      public String getPresentableText() {
        final String translation = I18nYAMLAdapter.getTranslation(keyValue);
        // notNullize falls back to the key text only when the translation is null, so an empty
        // translation is shown as empty.
        return StringUtil.notNullize(translation, keyValue.getKeyText());
      }

      @Override
      public String getLocationString() {
        return "[" + keyValue.getContainingFile().getName() + "]";
      }


      @Override
      public Icon getIcon(boolean unused) {
        // Flags value 0 asks for the icon without extra decorations.
        return keyValue.getIcon(0);
      }
    };
  }
}
