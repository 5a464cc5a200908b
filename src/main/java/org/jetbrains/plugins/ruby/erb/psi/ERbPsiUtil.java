/*
 * Helper for PSI checks on ERB files; its only method tells whether a file is the template data
 * tree of an ERB view provider.
 */
package org.jetbrains.plugins.ruby.erb.psi;

import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiFile;
import com.intellij.psi.templateLanguages.TemplateLanguageFileViewProvider;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.erb.ERbLanguage;

public final class ERbPsiUtil {
  private ERbPsiUtil() {
  }

  /**
   * Whether the file is the template data tree (the HTML, say) of an ERB file.
   */
  public static boolean isTemplateLanguageRoot(@Nullable PsiFile file) {
    if (file == null) return false;
    FileViewProvider provider = file.getViewProvider();
    // The instanceof check makes the cast below valid, and the base-language check limits the test
    // to ERB files.
    if (!(provider instanceof TemplateLanguageFileViewProvider) || provider.getBaseLanguage() != ERbLanguage.RHTML) {
      return false;
    }
    // Compares the file's language by identity with the provider's template data language, so
    // other trees of the same file give false.
    return file.getLanguage() == ((TemplateLanguageFileViewProvider)provider).getTemplateDataLanguage();
  }
}
