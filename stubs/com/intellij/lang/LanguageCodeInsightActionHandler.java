// Stand-in for the host platform's com.intellij.lang.LanguageCodeInsightActionHandler.
package com.intellij.lang;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

/** A language's handler of a code insight action (implement, override, go to super...). */
public interface LanguageCodeInsightActionHandler {
  boolean isValidFor(Editor editor, PsiFile file);

  void invoke(Project project, Editor editor, PsiFile file);

  default boolean startInWriteAction() {
    return true;
  }
}
