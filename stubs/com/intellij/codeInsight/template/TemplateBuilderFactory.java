// Stand-in for the host platform's com.intellij.codeInsight.template.TemplateBuilderFactory.
package com.intellij.codeInsight.template;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.psi.PsiElement;

/** Creates template builders. */
public class TemplateBuilderFactory {
  public static TemplateBuilderFactory getInstance() {
    return ApplicationManager.getApplication().getService(TemplateBuilderFactory.class);
  }

  public TemplateBuilder createTemplateBuilder(PsiElement element) {
    return new TemplateBuilderImpl(element);
  }
}
