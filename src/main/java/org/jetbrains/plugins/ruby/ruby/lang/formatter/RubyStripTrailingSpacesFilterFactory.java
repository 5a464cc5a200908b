/*
 * Builds a filter for Ruby files that keeps trailing whitespace inside heredoc bodies when
 * trailing spaces are stripped. The filter walks the file's PSI tree and disables the text range
 * of each heredoc value it finds. isApplicableTo limits the factory to Ruby and languages derived
 * from it.
 */
package org.jetbrains.plugins.ruby.ruby.lang.formatter;

import com.intellij.lang.Language;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.impl.PsiBasedStripTrailingSpacesFilter;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.heredocs.RHeredocValue;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyRecursiveElementVisitor;

public class RubyStripTrailingSpacesFilterFactory extends PsiBasedStripTrailingSpacesFilter.Factory {

  @NotNull
  protected PsiBasedStripTrailingSpacesFilter createFilter(@NotNull final Document document) {
    // A new anonymous filter is created for each document passed in.
    return new PsiBasedStripTrailingSpacesFilter(document) {
      @Override
      protected void process(@NotNull PsiFile file) {
        file.accept(new RubyRecursiveElementVisitor() {
          // Trailing spaces inside heredoc bodies are left untouched
          @Override
          public void visitRHeredocValue(RHeredocValue rHeredocValue) {
            // The whole element range is disabled, so every line of the heredoc value is excluded
            // from stripping.
            disableRange(rHeredocValue.getTextRange(), false);
          }
        });
      }
    };
  }

  /**
   * isKindOf matches RubyLanguage itself and any language whose base-language chain includes it.
   */
  protected boolean isApplicableTo(@NotNull final Language language) {
    return language.isKindOf(RubyLanguage.INSTANCE);
  }
}
