// Stand-in for the host platform's com.intellij.util.indexing.FileContent.
package com.intellij.util.indexing;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.io.IOException;

/** A file being indexed: its bytes, text and PSI, read on first use. */
public class FileContent extends UserDataHolderBase {
  private final VirtualFile myFile;
  private final Project myProject;
  private byte[] myContent;
  private CharSequence myText;
  private PsiFile myPsiFile;

  public FileContent(VirtualFile file, Project project) {
    myFile = file;
    myProject = project;
  }

  public VirtualFile getFile() {
    return myFile;
  }

  public String getFileName() {
    return myFile.getName();
  }

  public FileType getFileType() {
    return myFile.getFileType();
  }

  public Project getProject() {
    return myProject;
  }

  public byte[] getContent() {
    if (myContent == null) {
      try {
        myContent = myFile.contentsToByteArray();
      }
      catch (IOException e) {
        myContent = new byte[0];
      }
    }
    return myContent;
  }

  public PsiFile getPsiFile() {
    if (myPsiFile == null && myProject != null) myPsiFile = PsiManager.getInstance(myProject).findFile(myFile);
    return myPsiFile;
  }
}
