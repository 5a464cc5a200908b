// Stand-in for the host platform's com.intellij.psi.PsiElementVisitor.
package com.intellij.psi;

/** Visits PSI elements; each kind of element calls its own visit method, which goes on to visitElement. */
public abstract class PsiElementVisitor {
  public static final PsiElementVisitor EMPTY_VISITOR = new PsiElementVisitor() {
  };

  public void visitElement(PsiElement element) {
  }

  public void visitFile(PsiFile file) {
    visitElement(file);
  }

  public void visitDirectory(PsiDirectory dir) {
    visitElement(dir);
  }

  public void visitWhiteSpace(PsiWhiteSpace space) {
    visitElement(space);
  }

  public void visitComment(PsiComment comment) {
    visitElement(comment);
  }

  public void visitErrorElement(PsiErrorElement element) {
    visitElement(element);
  }

  public void visitOuterLanguageElement(com.intellij.psi.templateLanguages.OuterLanguageElement element) {
    visitElement(element);
  }
}
