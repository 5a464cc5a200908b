// Stand-in for the host platform's com.intellij.lang.LanguageFormatting.
package com.intellij.lang;

import com.intellij.formatting.FormattingModelBuilder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

/** The formatting model builders registered per language ("lang.formatter"). */
public class LanguageFormatting extends LanguageExtension<FormattingModelBuilder> {
  public static final LanguageFormatting INSTANCE = new LanguageFormatting();

  private LanguageFormatting() {
    super("com.intellij.lang.formatter");
  }

  /** The builder of the file's language (its base language for a template file). */
  public FormattingModelBuilder forContext(PsiElement context) {
    PsiFile file = context.getContainingFile();
    Language language = file == null ? context.getLanguage() : file.getViewProvider().getBaseLanguage();
    FormattingModelBuilder builder = forLanguage(language);
    return builder != null ? builder : forLanguage(context.getLanguage());
  }
}
