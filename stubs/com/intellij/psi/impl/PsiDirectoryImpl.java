// Stand-in for the host platform's PSI directory.
package com.intellij.psi.impl;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.util.IncorrectOperationException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** A directory of the local disk as PSI; its children are its subdirectories and files. */
public class PsiDirectoryImpl extends PsiElementBase implements PsiDirectory {
  private final PsiManagerImpl myManager;
  private final VirtualFile myFile;

  public PsiDirectoryImpl(PsiManagerImpl manager, VirtualFile file) {
    myManager = manager;
    myFile = file;
  }

  @Override
  public VirtualFile getVirtualFile() {
    return myFile;
  }

  @Override
  public boolean isDirectory() {
    return true;
  }

  @Override
  public String getName() {
    return myFile.getName();
  }

  @Override
  public PsiElement setName(String name) throws IncorrectOperationException {
    // The stub refuses every rename; the platform's directory renames itself on disk through the
    // virtual file system.
    throw new IncorrectOperationException("Renaming directories is not supported here: " + getName());
  }

  @Override
  public Project getProject() {
    return myManager.getProject();
  }

  @Override
  public PsiManager getManager() {
    return myManager;
  }

  @Override
  public Language getLanguage() {
    return Language.ANY;
  }

  @Override
  public PsiDirectory getParentDirectory() {
    VirtualFile parent = myFile.getParent();
    return parent == null ? null : myManager.findDirectory(parent);
  }

  @Override
  public PsiDirectory getParent() {
    return getParentDirectory();
  }

  @Override
  public PsiFile getContainingFile() {
    return null;
  }

  @Override
  public PsiElement[] getChildren() {
    List<PsiElement> result = new ArrayList<>();
    for (VirtualFile child : myFile.getChildren()) {
      PsiElement psi = child.isDirectory() ? myManager.findDirectory(child) : myManager.findFile(child);
      if (psi != null) result.add(psi);
    }
    return result.toArray(PsiElement.EMPTY_ARRAY);
  }

  @Override
  public PsiDirectory[] getSubdirectories() {
    List<PsiDirectory> result = new ArrayList<>();
    for (VirtualFile child : myFile.getChildren()) {
      if (child.isDirectory()) result.add(myManager.findDirectory(child));
    }
    return result.toArray(PsiDirectory.EMPTY_ARRAY);
  }

  @Override
  public PsiFile[] getFiles() {
    List<PsiFile> result = new ArrayList<>();
    for (VirtualFile child : myFile.getChildren()) {
      if (!child.isDirectory()) {
        PsiFile file = myManager.findFile(child);
        if (file != null) result.add(file);
      }
    }
    return result.toArray(PsiFile.EMPTY_ARRAY);
  }

  @Override
  public PsiDirectory findSubdirectory(String name) {
    VirtualFile child = myFile.findChild(name);
    return child != null && child.isDirectory() ? myManager.findDirectory(child) : null;
  }

  @Override
  public PsiFile findFile(String name) {
    VirtualFile child = myFile.findChild(name);
    return child != null && !child.isDirectory() ? myManager.findFile(child) : null;
  }

  @Override
  public PsiDirectory createSubdirectory(String name) throws IncorrectOperationException {
    File dir = new File(myFile.getPath(), name);
    // When a directory of that name already exists, mkdirs fails but isDirectory holds, so the
    // stub returns the existing directory; the platform throws IncorrectOperationException
    // instead.
    if (!dir.mkdirs() && !dir.isDirectory()) throw new IncorrectOperationException("Cannot create directory " + dir);
    return myManager.findDirectory(refresh(dir));
  }

  @Override
  public PsiFile createFile(String name) throws IncorrectOperationException {
    File file = new File(myFile.getPath(), name);
    try {
      Files.createFile(file.toPath());
    }
    catch (IOException e) {
      throw new IncorrectOperationException("Cannot create file " + file + ": " + e.getMessage());
    }
    return myManager.findFile(refresh(file));
  }

  /** Writes a copy of the file (its text) into this directory. */
  @Override
  public PsiElement add(PsiElement element) throws IncorrectOperationException {
    if (!(element instanceof PsiFile psiFile)) throw new IncorrectOperationException("Only files can be added to a directory");
    File file = new File(myFile.getPath(), psiFile.getName());
    try {
      // The stub writes the text over any file of the same name; the platform throws
      // IncorrectOperationException when the directory already has a file of that name.
      Files.writeString(file.toPath(), psiFile.getText());
    }
    catch (IOException e) {
      throw new IncorrectOperationException("Cannot write " + file + ": " + e.getMessage());
    }
    return myManager.findFile(refresh(file));
  }

  private static VirtualFile refresh(File file) {
    return com.intellij.openapi.vfs.LocalFileSystem.getInstance().refreshAndFindFileByIoFile(file);
  }

  @Override
  public boolean isValid() {
    return myFile.isValid();
  }

  @Override
  public boolean isWritable() {
    return myFile.isWritable();
  }

  @Override
  public boolean isPhysical() {
    return true;
  }

  @Override
  public void accept(PsiElementVisitor visitor) {
    visitor.visitDirectory(this);
  }

  @Override
  public String toString() {
    return "PsiDirectory:" + myFile.getPath();
  }
}
