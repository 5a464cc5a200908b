// Stand-in for the JavaScript plug-in's com.intellij.lang.javascript.psi.JSElementVisitor.
package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;

/** Visits JavaScript elements; it goes into files and elements down to the literals. */
public class JSElementVisitor extends PsiElementVisitor {
  @Override
  public void visitFile(PsiFile file) {
    if (file instanceof JSFile jsFile) visitJSFile(jsFile);
    else super.visitFile(file);
  }

  public void visitJSFile(JSFile file) {
    visitElement(file);
  }

  @Override
  public void visitElement(PsiElement element) {
    if (element instanceof JSLiteralExpression literal) {
      visitJSLiteralExpression(literal);
      return;
    }
    // Goes down into children, unlike the plug-in's visitor, which does not recurse on its own.
    element.acceptChildren(this);
  }

  public void visitJSLiteralExpression(JSLiteralExpression node) {
  }
}
