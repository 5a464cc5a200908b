// Stand-in for the host platform's com.intellij.psi.PsiTreeChangeEvent.
package com.intellij.psi;

import java.util.EventObject;

/** A change of the PSI: the file, the parent and the child concerned. */
public class PsiTreeChangeEvent extends EventObject {
  private final PsiFile myFile;
  private final PsiElement myParent;
  private final PsiElement myChild;
  private final PsiElement myElement;

  public PsiTreeChangeEvent(PsiManager manager, PsiFile file, PsiElement parent, PsiElement child, PsiElement element) {
    super(manager);
    myFile = file;
    myParent = parent;
    myChild = child;
    myElement = element;
  }

  public PsiFile getFile() {
    return myFile;
  }

  public PsiElement getParent() {
    return myParent;
  }

  public PsiElement getChild() {
    return myChild;
  }

  public PsiElement getElement() {
    return myElement;
  }
}
