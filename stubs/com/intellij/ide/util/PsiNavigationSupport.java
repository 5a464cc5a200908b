// Stand-in for the host platform's com.intellij.ide.util.PsiNavigationSupport.
package com.intellij.ide.util;

import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

/** Creates navigation targets: places in files, which open in an editor (FileEditorManager, which prints where it went). */
public class PsiNavigationSupport {
  private static final PsiNavigationSupport ourInstance = new PsiNavigationSupport();

  public static PsiNavigationSupport getInstance() {
    return ourInstance;
  }

  /** A target for the file at the offset (or at its start when the offset is negative). */
  public Navigatable createNavigatable(Project project, VirtualFile file, int offset) {
    return new OpenFileDescriptor(project, file, offset);
  }

  /** A target for the element: its file at the element's text offset; null for an element in no file on disk. */
  public Navigatable getDescriptor(PsiElement element) {
    PsiFile file = element.getContainingFile();
    VirtualFile virtualFile = file == null ? null : file.getOriginalFile().getVirtualFile();
    return virtualFile == null ? null : createNavigatable(element.getProject(), virtualFile, element.getTextOffset());
  }
}
