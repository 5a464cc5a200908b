// Stand-in for the host platform's com.intellij.codeInsight.template.postfix.templates.PostfixTemplateExpressionSelector.
package com.intellij.codeInsight.template.postfix.templates;

import com.intellij.openapi.editor.Document;
import com.intellij.psi.PsiElement;

import java.util.List;

/** Finds the expressions before the caret that a postfix template may rewrite. */
public interface PostfixTemplateExpressionSelector {
  boolean hasExpression(PsiElement context, Document copyDocument, int newOffset);

  List<PsiElement> getExpressions(PsiElement context, Document document, int offset);
}
