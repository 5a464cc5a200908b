// Stand-in for the YAML plug-in: org.jetbrains.yaml.psi.YAMLPsiElement.
package org.jetbrains.yaml.psi;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;

import javax.swing.Icon;

/** An element of a YAML file's tree: its text, its place in the file and its neighbours. */
public interface YAMLPsiElement extends PsiElement {
  PsiElement getParent();

  PsiElement[] getChildren();

  PsiFile getContainingFile();

  Project getProject();

  String getText();

  int getTextOffset();

  int getTextLength();

  boolean isValid();

  void accept(PsiElementVisitor visitor);

  Icon getIcon(int flags);
}
