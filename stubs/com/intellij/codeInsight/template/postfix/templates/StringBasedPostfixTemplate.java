// Stand-in for the host platform's com.intellij.codeInsight.template.postfix.templates.StringBasedPostfixTemplate.
package com.intellij.codeInsight.template.postfix.templates;

import com.intellij.codeInsight.template.Template;
import com.intellij.codeInsight.template.TemplateManager;
import com.intellij.codeInsight.template.impl.TextExpression;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

/** A postfix template given as a live template text in which $expr$ stands for the expression. */
public abstract class StringBasedPostfixTemplate extends PostfixTemplateWithExpressionSelector {
  protected StringBasedPostfixTemplate(String name, String example, PostfixTemplateExpressionSelector selector) {
    super(name, example, selector);
  }

  protected StringBasedPostfixTemplate(String name, String key, String example, PostfixTemplateExpressionSelector selector,
                                       PostfixTemplateProvider provider) {
    super(name, key, example, selector, provider);
  }

  public abstract String getTemplateString(PsiElement element);

  /** The element whose text the template replaces. */
  protected PsiElement getElementToRemove(PsiElement expr) {
    return expr;
  }

  protected boolean shouldReformat() {
    return true;
  }

  public void setVariables(Template template, PsiElement element) {
  }

  @Override
  protected void expandForChooseExpression(PsiElement expr, Editor editor) {
    PsiElement toRemove = getElementToRemove(expr);
    TextRange range = toRemove.getTextRange();
    editor.getDocument().deleteString(range.getStartOffset(), range.getEndOffset());
    editor.getCaretModel().moveToOffset(range.getStartOffset());
    TemplateManager manager = TemplateManager.getInstance(expr.getProject());
    // A null template string is passed on here. The platform's template shows an error hint and
    // stops instead.
    Template template = manager.createTemplate("", "", getTemplateString(expr));
    template.addVariable("expr", new TextExpression(expr.getText()), false);
    template.setToReformat(shouldReformat());
    setVariables(template, expr);
    manager.startTemplate(editor, template);
  }
}
