// Stand-in for the host platform's com.intellij.codeInsight.template.EverywhereContextType.
package com.intellij.codeInsight.template;

import com.intellij.psi.PsiFile;

/** The context that holds everywhere: the root of all template contexts. */
public class EverywhereContextType extends TemplateContextType {
  public EverywhereContextType() {
    super("OTHER", "Everywhere", null);
  }

  @Override
  public boolean isInContext(PsiFile file, int offset) {
    return true;
  }
}
