// Stand-in for the host platform's com.intellij.codeInsight.template.TemplateBuilder.
package com.intellij.codeInsight.template;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

/** Builds a template from an element's text by turning parts of it into variables, then runs it. */
public interface TemplateBuilder {
  void replaceElement(PsiElement element, String replacementText);

  void replaceElement(PsiElement element, TextRange rangeWithinElement, String replacementText);

  void replaceElement(PsiElement element, Expression expression);

  void replaceElement(PsiElement element, String varName, Expression expression, boolean alwaysStopAt);

  void replaceElement(PsiElement element, TextRange rangeWithinElement, Expression expression);

  void setEndVariableAfter(PsiElement element);

  void run(Editor editor, boolean inline);
}
