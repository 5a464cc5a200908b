// Stand-in for the host platform's com.intellij.codeInsight.template.postfix.templates.PostfixTemplateWithExpressionSelector.
package com.intellij.codeInsight.template.postfix.templates;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;

import java.util.List;

/**
 * A postfix template that rewrites one of the expressions its selector finds. With no one to
 * choose, the stand-in host takes the first (innermost) one.
 */
public abstract class PostfixTemplateWithExpressionSelector extends PostfixTemplate {
  private final PostfixTemplateExpressionSelector mySelector;

  protected PostfixTemplateWithExpressionSelector(String name, String example, PostfixTemplateExpressionSelector selector) {
    this(null, name, "." + name, example, selector, null);
  }

  protected PostfixTemplateWithExpressionSelector(String name, String key, String example,
                                                  PostfixTemplateExpressionSelector selector, PostfixTemplateProvider provider) {
    this(null, name, key, example, selector, provider);
  }

  protected PostfixTemplateWithExpressionSelector(String id, String name, String key, String example,
                                                  PostfixTemplateExpressionSelector selector, PostfixTemplateProvider provider) {
    super(id, name, key, example, provider);
    mySelector = selector;
  }

  @Override
  public boolean isApplicable(PsiElement context, Document copyDocument, int newOffset) {
    return mySelector.hasExpression(context, copyDocument, newOffset);
  }

  @Override
  public void expand(PsiElement context, Editor editor) {
    Document document = editor.getDocument();
    List<PsiElement> expressions = mySelector.getExpressions(context, document, editor.getCaretModel().getOffset());
    // When there are several expressions, the platform lets the user pick one in a popup, and it
    // shows an error hint when there are none. This stub takes the first and does nothing when
    // there are none.
    if (!expressions.isEmpty()) expandForChooseExpression(expressions.get(0), editor);
  }

  protected abstract void expandForChooseExpression(PsiElement expression, Editor editor);
}
