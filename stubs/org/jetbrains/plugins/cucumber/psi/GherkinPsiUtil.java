// Stand-in for the Gherkin plug-in: org.jetbrains.plugins.cucumber.psi.GherkinPsiUtil.
package org.jetbrains.plugins.cucumber.psi;

import com.intellij.psi.PsiElement;

/** Helpers over Gherkin trees. */
public class GherkinPsiUtil {
  private GherkinPsiUtil() {
  }

  /** The .feature file that holds the element, or null when it is no Gherkin element. */
  public static GherkinFile getGherkinFile(PsiElement element) {
    while (element instanceof GherkinPsiElement) {
      if (element instanceof GherkinFile) return (GherkinFile)element;
      element = ((GherkinPsiElement)element).getParent();
    }
    return null;
  }
}
