/*
 * Accepts every element whose language is not RHTML, rejecting ERB template elements.
 */
package org.jetbrains.plugins.ruby.erb;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;

public class ErbWordSelectionerFilter implements Condition<PsiElement> {
  @Override
  public boolean value(PsiElement psiElement) {
    return psiElement.getLanguage() != ERbLanguage.RHTML;
  }
}
