// Stand-in for the host platform's com.intellij.codeInsight.template.postfix.templates.PostfixTemplateProvider.
package com.intellij.codeInsight.template.postfix.templates;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;

import java.util.Set;

/** A language's postfix templates, typed after an expression as ".key". */
public interface PostfixTemplateProvider {
  Set<PostfixTemplate> getTemplates();

  boolean isTerminalSymbol(char currentChar);

  void preExpand(PsiFile file, Editor editor);

  void afterExpand(PsiFile file, Editor editor);

  PsiFile preCheck(PsiFile copyFile, Editor realEditor, int currentOffset);
}
