// Stand-in for the host platform's com.intellij.psi.PsiTreeChangeEvent.
package com.intellij.psi;

import java.util.EventObject;

/** A change of the PSI: the file, the parent and the child concerned. */
public class PsiTreeChangeEvent extends EventObject {
  private final PsiFile myFile;
  private final PsiElement myParent;
  private final PsiElement myChild;
  private final PsiElement myElement;
  private PsiElement myOldParent;
  private PsiElement myNewParent;
  private String myPropertyName;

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

  /** For a move: the parent the child left. */
  public PsiElement getOldParent() {
    return myOldParent;
  }

  public void setOldParent(PsiElement oldParent) {
    myOldParent = oldParent;
  }

  /** For a move: the parent the child went to. */
  public PsiElement getNewParent() {
    return myNewParent;
  }

  public void setNewParent(PsiElement newParent) {
    myNewParent = newParent;
  }

  /** For a property change: the property's name, such as "fileName" or "directoryName". */
  public String getPropertyName() {
    return myPropertyName;
  }

  public void setPropertyName(String propertyName) {
    myPropertyName = propertyName;
  }
}
