/*
 * Binds a reference to one PSI element, which serves as its element, its project source and its
 * identity. Two such references are equal when their classes match and their elements are equal,
 * and the hash comes from the element alone.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.references;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public abstract class RubyPolyVariantReferenceWithPsiElement extends RubyPolyVariantReferenceBase {
  @NotNull
  protected final PsiElement myElement;

  public RubyPolyVariantReferenceWithPsiElement(@NotNull final PsiElement element) {
    myElement = element;
  }
  
  @Override
  @NotNull
  public PsiElement getElement() {
    return myElement;
  }

  @Override
  @NotNull
  protected Project getProject() {
    return myElement.getProject();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Checks the runtime class, so subclasses bound to the same element still differ.
    if (o == null || getClass() != o.getClass()) return false;
    RubyPolyVariantReferenceWithPsiElement that = (RubyPolyVariantReferenceWithPsiElement)o;
    if (!myElement.equals(that.myElement)) return false;
    return true;
  }

  @Override
  public int hashCode() {
    return myElement.hashCode();
  }
}
