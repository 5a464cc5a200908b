// Stand-in for the host platform's com.intellij.psi.codeStyle.FileIndentOptionsProvider.
package com.intellij.psi.codeStyle;

import com.intellij.psi.PsiFile;

/** Gives the indent options of some files ("fileIndentOptionsProvider"); null: no opinion. */
public abstract class FileIndentOptionsProvider {
  public abstract CommonCodeStyleSettings.IndentOptions getIndentOptions(CodeStyleSettings settings, PsiFile file);
}
