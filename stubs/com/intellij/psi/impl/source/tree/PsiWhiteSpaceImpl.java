// Stand-in for the host platform's com.intellij.psi.impl.source.tree.PsiWhiteSpaceImpl.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.Language;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;

/** A whitespace token. */
public class PsiWhiteSpaceImpl extends LeafPsiElement implements PsiWhiteSpace {
  public PsiWhiteSpaceImpl(CharSequence text) {
    super(TokenType.WHITE_SPACE, text);
  }

  public PsiWhiteSpaceImpl(IElementType type, CharSequence text) {
    super(type, text);
  }

  @Override
  public void accept(PsiElementVisitor visitor) {
    visitor.visitWhiteSpace(this);
  }

  @Override
  public Language getLanguage() {
    // The platform first checks the next non-whitespace, non-comment sibling; this stub only the
    // parent.
    TreeElement parent = getTreeParent();
    return parent != null ? parent.getElementType().getLanguage() : super.getLanguage();
  }

  @Override
  public String toString() {
    return "PsiWhiteSpace";
  }
}
