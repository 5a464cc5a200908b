// Stand-in for the Gherkin plug-in: org.jetbrains.plugins.cucumber.psi.GherkinPsiElement.
package org.jetbrains.plugins.cucumber.psi;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

/** An element of a .feature file's tree: its text, its place in the file and its neighbours. */
public interface GherkinPsiElement extends PsiElement {
  PsiElement getParent();

  PsiElement[] getChildren();

  PsiFile getContainingFile();

  Project getProject();

  String getText();

  int getTextOffset();

  int getTextLength();

  boolean isValid();
}
