// Stand-in for the Gherkin plug-in: org.jetbrains.plugins.cucumber.psi.GherkinPsiUtil.
package org.jetbrains.plugins.cucumber.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

/** Helpers over Gherkin trees. */
public class GherkinPsiUtil {
  private GherkinPsiUtil() {
  }

  /** The .feature file that holds the element, or null when it is in no Gherkin file. */
  public static GherkinFile getGherkinFile(PsiElement element) {
    if (element == null) return null;
    PsiFile file = element instanceof PsiFile ? (PsiFile)element : element.getContainingFile();
    return file instanceof GherkinFile ? (GherkinFile)file : null;
  }
}
