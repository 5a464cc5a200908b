// Stand-in for the host platform's com.intellij.psi.PsiRecursiveElementVisitor.
package com.intellij.psi;

/** Visits an element and then all of its children, depth first. */
public abstract class PsiRecursiveElementVisitor extends PsiElementVisitor implements PsiRecursiveVisitor {
  private final boolean myVisitAllFileRoots;

  protected PsiRecursiveElementVisitor() {
    this(false);
  }

  protected PsiRecursiveElementVisitor(boolean visitAllFileRoots) {
    myVisitAllFileRoots = visitAllFileRoots;
  }

  @Override
  public void visitElement(PsiElement element) {
    element.acceptChildren(this);
  }

  @Override
  public void visitFile(PsiFile file) {
    // Visits every root from any file, not only the base-language one as the platform does.
    if (myVisitAllFileRoots) {
      for (PsiFile root : file.getViewProvider().getAllFiles()) {
        visitElement(root);
      }
    }
    else {
      visitElement(file);
    }
  }
}
