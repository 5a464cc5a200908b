// Stand-in for the host platform's com.intellij.codeInsight.generation.PsiElementMemberChooserObject.
package com.intellij.codeInsight.generation;

import com.intellij.psi.PsiElement;

import javax.swing.Icon;

/** A chooser item for a PSI element. */
public class PsiElementMemberChooserObject extends MemberChooserObjectBase {
  private final PsiElement myPsiElement;

  public PsiElementMemberChooserObject(PsiElement psiElement, String text) {
    this(psiElement, text, null);
  }

  public PsiElementMemberChooserObject(PsiElement psiElement, String text, Icon icon) {
    super(text, icon);
    myPsiElement = psiElement;
  }

  public PsiElement getPsiElement() {
    return myPsiElement;
  }

  @Override
  public boolean equals(Object o) {
    return o != null && o.getClass() == getClass() && myPsiElement == ((PsiElementMemberChooserObject)o).myPsiElement;
  }

  @Override
  public int hashCode() {
    return System.identityHashCode(myPsiElement);
  }
}
