// Stand-in for the YAML plug-in: org.jetbrains.yaml.psi.YamlPsiElementVisitor.
package org.jetbrains.yaml.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;

/** A visitor with one method for each kind of YAML element; each falls back to the more general one. */
public class YamlPsiElementVisitor extends PsiElementVisitor {
  /**
   * This body is empty, so the platform's cancellation check in visitElement never runs for these
   * visitors.
   */
  @Override
  public void visitElement(PsiElement element) {
  }

  @Override
  public void visitFile(PsiFile file) {
    visitElement(file);
  }

  public void visitDocument(YAMLDocument document) {
    visitElement(document);
  }

  public void visitValue(YAMLValue value) {
    visitElement(value);
  }

  public void visitMapping(YAMLMapping mapping) {
    visitValue(mapping);
  }

  public void visitSequence(YAMLSequence sequence) {
    visitValue(sequence);
  }

  public void visitScalar(YAMLScalar scalar) {
    visitValue(scalar);
  }

  public void visitKeyValue(YAMLKeyValue keyValue) {
    visitElement(keyValue);
  }

  public void visitSequenceItem(YAMLSequenceItem item) {
    visitElement(item);
  }
}
