// Stand-in for the host platform's com.intellij.formatting.FormattingModelBuilderEx.
package com.intellij.formatting;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;

/** A formatting model builder that is told the formatting mode. */
public interface FormattingModelBuilderEx extends FormattingModelBuilder {
  FormattingModel createModel(PsiElement element, CodeStyleSettings settings, FormattingMode mode);

  default CommonCodeStyleSettings.IndentOptions getIndentOptionsToUse(PsiFile file, FormatTextRanges ranges, CodeStyleSettings settings) {
    return null;
  }
}
