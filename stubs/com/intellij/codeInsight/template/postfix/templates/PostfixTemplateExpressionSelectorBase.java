// Stand-in for the host platform's com.intellij.codeInsight.template.postfix.templates.PostfixTemplateExpressionSelectorBase.
package com.intellij.codeInsight.template.postfix.templates;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.List;

/** A selector that filters the candidate expressions of its subclass with a condition. */
public abstract class PostfixTemplateExpressionSelectorBase implements PostfixTemplateExpressionSelector {
  protected final Condition<PsiElement> myAdditionalCondition;

  public PostfixTemplateExpressionSelectorBase(Condition<PsiElement> condition) {
    myAdditionalCondition = condition;
  }

  protected abstract List<PsiElement> getNonFilteredExpressions(PsiElement context, Document document, int offset);

  @Override
  public boolean hasExpression(PsiElement context, Document copyDocument, int newOffset) {
    return !getExpressions(context, copyDocument, newOffset).isEmpty();
  }

  @Override
  public List<PsiElement> getExpressions(PsiElement context, Document document, int offset) {
    List<PsiElement> result = new ArrayList<>();
    // Only the added condition filters here. The platform's selector also keeps only expressions
    // whose text ends at the given offset, which this stub does not check.
    for (PsiElement element : getNonFilteredExpressions(context, document, offset)) {
      if (myAdditionalCondition == null || myAdditionalCondition.value(element)) {
        result.add(element);
      }
    }
    return result;
  }
}
