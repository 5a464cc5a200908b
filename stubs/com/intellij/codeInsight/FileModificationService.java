// Stand-in for the host platform's com.intellij.codeInsight.FileModificationService.
package com.intellij.codeInsight;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.psi.PsiElement;

/** Makes sure that files can be changed before a fix writes to them. */
public class FileModificationService {
  public static FileModificationService getInstance() {
    return ApplicationManager.getApplication().getService(FileModificationService.class);
  }

  /** False when the element's file lies in a read-only file on disk. */
  public boolean prepareFileForWrite(PsiElement element) {
    if (element == null) return false;
    Object file = HostCalls.call(element, "getContainingFile");
    Object virtualFile = file == null ? null : HostCalls.call(file, "getVirtualFile");
    return virtualFile == null || Boolean.TRUE.equals(HostCalls.call(virtualFile, "isWritable"));
  }

  public boolean prepareFileForWrite(com.intellij.psi.PsiFile file) {
    if (file == null) return false;
    Object virtualFile = HostCalls.call(file, "getVirtualFile");
    return virtualFile == null || Boolean.TRUE.equals(HostCalls.call(virtualFile, "isWritable"));
  }

  public boolean preparePsiElementForWrite(PsiElement element) {
    return prepareFileForWrite(element);
  }
}
