// Stand-in for the host platform's com.intellij.usages.UsageTargetProvider.
package com.intellij.usages;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

/** Gives the targets to find usages of for an element or at a caret; null lets another provider answer. */
public interface UsageTargetProvider {
  ExtensionPointName<UsageTargetProvider> EP_NAME = ExtensionPointName.create("com.intellij.usageTargetProvider");

  default UsageTarget[] getTargets(Editor editor, PsiFile file) {
    return null;
  }

  default UsageTarget[] getTargets(PsiElement psiElement) {
    return null;
  }
}
