// Stand-in for the host platform's com.intellij.codeInsight.template.TemplateSubstitutor.
package com.intellij.codeInsight.template;

import com.intellij.codeInsight.template.impl.TemplateImpl;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiFile;

/** Changes a live template before it expands at a place; null keeps it. */
public interface TemplateSubstitutor {
  ExtensionPointName<TemplateSubstitutor> EP_NAME = ExtensionPointName.create("com.intellij.liveTemplateSubstitutor");

  TemplateImpl substituteTemplate(PsiFile file, int caretOffset, TemplateImpl template);
}
