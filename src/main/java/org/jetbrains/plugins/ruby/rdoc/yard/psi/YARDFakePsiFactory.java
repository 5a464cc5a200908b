package org.jetbrains.plugins.ruby.rdoc.yard.psi;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

/**
 * Makes the fake element that stands for a range of a YARD comment (a parameter's name, a method's name).
 *
 * @param <T> the element's kind
 */
public interface YARDFakePsiFactory<T extends RangeInDocumentFakePsiElement> {
  /**
   * Constructor references work as factories: any constructor taking the parent and the range
   * fits, so a new element kind needs no factory class.
   */
  YARDFakePsiFactory<RangeInDocumentFakePsiElement> DEFAULT = RangeInDocumentFakePsiElement::new;
  YARDFakePsiFactory<MethodNameFakePsiElement> METHOD_NAME = MethodNameFakePsiElement::new;

  @NotNull
  T createFakePsiElement(@NotNull PsiElement parent, @NotNull TextRange rangeInParent);
}
