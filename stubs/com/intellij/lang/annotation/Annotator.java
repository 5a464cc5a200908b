// Stand-in for the host platform's com.intellij.lang.annotation.Annotator.
package com.intellij.lang.annotation;

import com.intellij.psi.PsiElement;

/** Looks at each element of a file and reports what it finds ("annotator"). */
public interface Annotator {
  void annotate(PsiElement element, AnnotationHolder holder);
}
