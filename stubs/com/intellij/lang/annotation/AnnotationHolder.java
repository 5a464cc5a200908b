// Stand-in for the host platform's com.intellij.lang.annotation.AnnotationHolder.
package com.intellij.lang.annotation;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

/** Takes the annotations that annotators make. */
public interface AnnotationHolder {
  /**
   * This stub offers only these create methods; the platform marks them deprecated and adds the
   * newAnnotation builder, which is absent here.
   */
  Annotation createAnnotation(HighlightSeverity severity, TextRange range, String message);

  default Annotation createAnnotation(HighlightSeverity severity, TextRange range, String message, String htmlTooltip) {
    Annotation annotation = createAnnotation(severity, range, message);
    annotation.setTooltip(htmlTooltip);
    return annotation;
  }

  default Annotation createErrorAnnotation(PsiElement element, String message) {
    return createAnnotation(HighlightSeverity.ERROR, element.getTextRange(), message);
  }

  default Annotation createErrorAnnotation(ASTNode node, String message) {
    return createAnnotation(HighlightSeverity.ERROR, node.getTextRange(), message);
  }

  default Annotation createErrorAnnotation(TextRange range, String message) {
    return createAnnotation(HighlightSeverity.ERROR, range, message);
  }

  default Annotation createWarningAnnotation(PsiElement element, String message) {
    return createAnnotation(HighlightSeverity.WARNING, element.getTextRange(), message);
  }

  default Annotation createWarningAnnotation(ASTNode node, String message) {
    return createAnnotation(HighlightSeverity.WARNING, node.getTextRange(), message);
  }

  default Annotation createWarningAnnotation(TextRange range, String message) {
    return createAnnotation(HighlightSeverity.WARNING, range, message);
  }

  default Annotation createWeakWarningAnnotation(PsiElement element, String message) {
    return createAnnotation(HighlightSeverity.WEAK_WARNING, element.getTextRange(), message);
  }

  default Annotation createWeakWarningAnnotation(TextRange range, String message) {
    return createAnnotation(HighlightSeverity.WEAK_WARNING, range, message);
  }

  default Annotation createInfoAnnotation(PsiElement element, String message) {
    return createAnnotation(HighlightSeverity.INFORMATION, element.getTextRange(), message);
  }

  default Annotation createInfoAnnotation(ASTNode node, String message) {
    return createAnnotation(HighlightSeverity.INFORMATION, node.getTextRange(), message);
  }

  default Annotation createInfoAnnotation(TextRange range, String message) {
    return createAnnotation(HighlightSeverity.INFORMATION, range, message);
  }

  default boolean isBatchMode() {
    return false;
  }
}
