/*
 * Leaf element with a caller-given type and text. Visitors see it through
 * visitOuterLanguageElement, and its toString shows the element type.
 */
package org.jetbrains.plugins.slim.psi.impl;

import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.slim.psi.SlimOuterLanguageElement;

public final class SlimOuterLanguageElementImpl extends LeafPsiElement implements SlimOuterLanguageElement {

  public SlimOuterLanguageElementImpl(@NotNull IElementType type, CharSequence text) {
    super(type, text);
  }

  @Override
  public String toString() {
    return "Outer: " + getElementType();
  }

  public void accept(@NotNull PsiElementVisitor visitor) {
    // Sends every visitor to visitOuterLanguageElement rather than to the inherited leaf dispatch.
    visitor.visitOuterLanguageElement(this);
  }
}
