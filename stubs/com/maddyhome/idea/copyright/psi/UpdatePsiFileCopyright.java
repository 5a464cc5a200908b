// Stand-in for the copyright plug-in's com.maddyhome.idea.copyright.psi.UpdatePsiFileCopyright.
package com.maddyhome.idea.copyright.psi;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.maddyhome.idea.copyright.CopyrightProfile;

import java.util.List;

/**
 * Puts the notice into a PSI file as line comments: the subclass scans the file and names the
 * anchor and the comments already there; when none of them holds the notice, it goes before the
 * anchor.
 */
public abstract class UpdatePsiFileCopyright implements UpdateCopyright {
  private final Project myProject;
  private final Module myModule;
  private final VirtualFile myRoot;
  private final CopyrightProfile myOptions;
  private PsiFile myFile;
  private PsiElement myAnchor;
  private boolean myNeedsNotice;

  protected UpdatePsiFileCopyright(Project project, Module module, VirtualFile root, CopyrightProfile options) {
    myProject = project;
    myModule = module;
    myRoot = root;
    myOptions = options;
  }

  protected abstract boolean accept();

  protected abstract void scanFile();

  public PsiFile getFile() {
    if (myFile == null) {
      myFile = PsiManager.getInstance(myProject).findFile(myRoot);
    }
    return myFile;
  }

  public Project getProject() {
    return myProject;
  }

  public Module getModule() {
    return myModule;
  }

  protected String getCommentText() {
    StringBuilder text = new StringBuilder();
    for (String line : myOptions.getNotice().split("\n", -1)) {
      text.append("# ").append(line).append('\n');
    }
    return text.toString();
  }

  /** Notes whether the comments already hold the notice; if not, it goes before the anchor. */
  protected void checkComments(PsiElement anchor, boolean commentHere, List<? extends PsiComment> comments) {
    String notice = myOptions.getNotice().trim();
    for (PsiComment comment : comments) {
      if (comment.getText().contains(notice.split("\n")[0])) return;
    }
    myAnchor = anchor;
    myNeedsNotice = commentHere && !notice.isEmpty();
  }

  @Override
  public void prepare() {
    if (getFile() != null && accept()) scanFile();
  }

  @Override
  public void complete() {
    if (!myNeedsNotice) return;
    Document document = PsiDocumentManager.getInstance(myProject).getDocument(getFile());
    if (document == null) return;
    int offset = myAnchor == null ? 0 : myAnchor.getTextRange().getStartOffset();
    document.insertString(offset, getCommentText());
    myNeedsNotice = false;
  }
}
