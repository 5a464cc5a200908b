// Stand-in for the host platform's com.intellij.psi.impl.source.tree.PsiErrorElementImpl.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.Language;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.TokenType;

/** The parser's mark of an error, holding the tokens it could not place. */
public class PsiErrorElementImpl extends CompositePsiElement implements PsiErrorElement {
  private final String myErrorDescription;

  public PsiErrorElementImpl(String errorDescription) {
    super(TokenType.ERROR_ELEMENT);
    myErrorDescription = errorDescription;
  }

  @Override
  public String getErrorDescription() {
    return myErrorDescription;
  }

  /** The language of the tree that it stands in (its own element type has none). */
  @Override
  public Language getLanguage() {
    TreeElement parent = getTreeParent();
    return parent != null ? parent.getElementType().getLanguage() : super.getLanguage();
  }

  @Override
  public void accept(PsiElementVisitor visitor) {
    visitor.visitErrorElement(this);
  }

  @Override
  public String toString() {
    return "PsiErrorElement:" + myErrorDescription;
  }
}
