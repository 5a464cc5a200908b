/*
 * Leaf PSI element holding text of the other language inside an ERB tree; visitors see it as an
 * outer language element.
 */
package org.jetbrains.plugins.ruby.erb.psi.impl;

import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.erb.psi.ERbOuterLanguageElement;

/**
 * Leaf standing for text of the other language in an ERB tree.
 */
public class ERbOuterLanguageElementImpl extends LeafPsiElement implements ERbOuterLanguageElement {

  public ERbOuterLanguageElementImpl(@NotNull IElementType type, CharSequence text) {
    super(type, text);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Sends visitors to the outer-language callback, so they treat the text as foreign instead of
    // as their own code.
    visitor.visitOuterLanguageElement(this);
  }

  @Override
  public String toString() {
    return "Outer: " + getElementType();
  }
}
