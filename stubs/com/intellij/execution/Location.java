// Stand-in for the host platform's com.intellij.execution.Location.
package com.intellij.execution;

import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

/** A place in the code that something is run from: a code element of a project. */
public abstract class Location<E extends PsiElement> {
  public static final DataKey<Location<?>> DATA_KEY = DataKey.create("Location");

  public abstract E getPsiElement();

  public abstract Project getProject();

  /** The file (or folder) the element is in. */
  public VirtualFile getVirtualFile() {
    E element = getPsiElement();
    if (element instanceof PsiDirectory) return ((PsiDirectory)element).getVirtualFile();
    PsiFile file = element.getContainingFile();
    return file == null ? null : file.getVirtualFile();
  }

  @Override
  public String toString() {
    return String.valueOf(getPsiElement());
  }

  /** The module of the element, or null. */
  public com.intellij.openapi.module.Module getModule() {
    return com.intellij.openapi.module.ModuleUtilCore.findModuleForPsiElement(getPsiElement());
  }
}
