// Stand-in for the copyright plug-in's com.maddyhome.idea.copyright.psi.UpdatePsiFileCopyright.
package com.maddyhome.idea.copyright.psi;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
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
 * anchor and the comments already there; a notice among them (a comment with the profile's keyword,
 * with the line comments next to it) is replaced, else the notice goes before the anchor.
 */
public abstract class UpdatePsiFileCopyright implements UpdateCopyright {
  private final Project myProject;
  private final Module myModule;
  private final VirtualFile myRoot;
  private final CopyrightProfile myOptions;
  private PsiFile myFile;
  private PsiElement myAnchor;
  private boolean myNeedsNotice;
  private TextRange myOldNotice;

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

  /** Notes where the notice goes: in place of the comments that are a notice already, else before the anchor. */
  protected void checkComments(PsiElement anchor, boolean commentHere, List<? extends PsiComment> comments) {
    String notice = myOptions.getNotice().trim();
    myAnchor = anchor;
    myNeedsNotice = commentHere && !notice.isEmpty();
    myOldNotice = null;
    String keyword = myOptions.getKeyword().toLowerCase();
    for (int i = 0; i < comments.size(); i++) {
      if (!comments.get(i).getText().toLowerCase().contains(keyword)) continue;
      int first = i, last = i;
      while (first > 0 && nextLine(comments.get(first - 1), comments.get(first))) first--;
      while (last + 1 < comments.size() && nextLine(comments.get(last), comments.get(last + 1))) last++;
      myOldNotice = new TextRange(comments.get(first).getTextRange().getStartOffset(), comments.get(last).getTextRange().getEndOffset());
      return;
    }
  }

  /** Whether the second comment is on the line after the first one's. */
  private boolean nextLine(PsiComment comment, PsiComment next) {
    String between = getFile().getText().substring(comment.getTextRange().getEndOffset(), next.getTextRange().getStartOffset());
    return between.indexOf('\n') == between.lastIndexOf('\n');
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
    if (myOldNotice != null) {
      String text = getCommentText();
      document.replaceString(myOldNotice.getStartOffset(), myOldNotice.getEndOffset(), text.substring(0, text.length() - 1));
    }
    else {
      document.insertString(myAnchor == null ? 0 : myAnchor.getTextRange().getStartOffset(), getCommentText());
    }
    myNeedsNotice = false;
  }
}
