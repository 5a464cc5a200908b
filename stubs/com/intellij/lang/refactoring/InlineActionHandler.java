// Stand-in for the host platform's com.intellij.lang.refactoring.InlineActionHandler.
package com.intellij.lang.refactoring;

import com.intellij.lang.Language;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

/** Inlines elements of a language ("inlineActionHandler"). */
public abstract class InlineActionHandler {
  public static final com.intellij.openapi.extensions.ExtensionPointName<InlineActionHandler> EP_NAME =
    com.intellij.openapi.extensions.ExtensionPointName.create("com.intellij.inlineActionHandler");

  public abstract boolean isEnabledForLanguage(Language l);

  public abstract boolean canInlineElement(PsiElement element);

  public abstract void inlineElement(Project project, Editor editor, PsiElement element);
}
