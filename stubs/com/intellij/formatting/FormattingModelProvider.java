// Stand-in for the host platform's com.intellij.formatting.FormattingModelProvider.
package com.intellij.formatting;

import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.formatter.DocumentBasedFormattingModel;

/** Makes formatting models over files' documents. */
public final class FormattingModelProvider {
  private FormattingModelProvider() {
  }

  public static FormattingModel createFormattingModelForPsiFile(PsiFile file, Block rootBlock, CodeStyleSettings settings) {
    return new DocumentBasedFormattingModel(rootBlock, file.getProject(), settings, file.getFileType(), file);
  }
}
