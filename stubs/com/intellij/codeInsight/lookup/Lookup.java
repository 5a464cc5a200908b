// Stand-in for the host platform's com.intellij.codeInsight.lookup.Lookup.
package com.intellij.codeInsight.lookup;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;

/** The shown completion list. */
public interface Lookup {
  char NORMAL_SELECT_CHAR = '\n';
  char REPLACE_SELECT_CHAR = '\t';
  char COMPLETE_STATEMENT_SELECT_CHAR = '\r';
  char AUTO_INSERT_SELECT_CHAR = (char)0;

  PsiFile getPsiFile();

  Editor getEditor();

  LookupElement getCurrentItem();
}
