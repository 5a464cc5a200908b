// Stand-in for the host platform's com.intellij.codeInsight.FileModificationService.
package com.intellij.codeInsight;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

/** Makes sure that files can be changed before a fix writes to them. */
public class FileModificationService {
  public static FileModificationService getInstance() {
    return ApplicationManager.getApplication().getService(FileModificationService.class);
  }

  /** False when the element's file lies in a read-only file on disk. */
  public boolean prepareFileForWrite(PsiElement element) {
    return element != null && prepareFileForWrite(element.getContainingFile());
  }

  public boolean prepareFileForWrite(PsiFile file) {
    if (file == null) return false;
    VirtualFile virtualFile = file.getVirtualFile();
    // Asks nobody to unlock read-only files, unlike the platform.
    return virtualFile == null || virtualFile.isWritable();
  }
}
