// Stand-in for the host platform's com.intellij.psi.impl.source.tree.FileElement.
package com.intellij.psi.impl.source.tree;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;

/** The root node of a file's tree; its PSI is the file. */
public class FileElement extends LazyParseableElement {
  private volatile long myModificationCount;

  public FileElement(IElementType type, CharSequence text) {
    super(type, text);
  }

  public PsiFile getFile() {
    PsiElement psi = getPsi();
    return psi instanceof PsiFile ? (PsiFile)psi : null;
  }

  @Override
  protected PsiElement createPsiNoLock() {
    return null;
  }

  public long getModificationCount() {
    return myModificationCount;
  }

  /** Called after a change anywhere in the tree. */
  void treeChanged() {
    myModificationCount++;
    PsiFile file = getFile();
    if (file != null) file.subtreeChanged();
  }

  @Override
  public String toString() {
    return "FileElement(" + getElementType() + ")";
  }
}
