package org.jetbrains.plugins.ruby.ruby.lang.annotator;

import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.Annotator;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

/**
 * Annotates Ruby elements for the host through the Ruby annotator visitor.
 */
public class RubyAnnotator implements Annotator {
  @Override
  public void annotate(@NotNull final PsiElement element, @NotNull final AnnotationHolder holder) {
    // Each element gets a new visitor, bound to the holder of this call.
    element.accept(new RubyAnnotatorVisitor(holder));
  }
}
