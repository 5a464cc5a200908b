// Stand-in for the host platform's com.intellij.codeInsight.daemon.impl.actions.AbstractBatchSuppressByNoInspectionCommentFix.
package com.intellij.codeInsight.daemon.impl.actions;

import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.SuppressQuickFix;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;

import java.util.Collections;
import java.util.List;

/**
 * Suppresses an inspection for a container element with a "noinspection" line comment above it:
 * an existing such comment gets the id added (or replaced), else a new comment line goes in.
 */
public abstract class AbstractBatchSuppressByNoInspectionCommentFix implements SuppressQuickFix {
  public static final String SUPPRESS_INSPECTIONS_TAG_NAME = "noinspection";

  protected final String myID;
  private final boolean myReplaceOtherSuppressionIds;

  public AbstractBatchSuppressByNoInspectionCommentFix(String id, boolean replaceOtherSuppressionIds) {
    myID = id;
    myReplaceOtherSuppressionIds = replaceOtherSuppressionIds;
  }

  /** The element that the comment goes above, or null when there is none. */
  public abstract PsiElement getContainer(PsiElement context);

  public abstract String getText();

  @Override
  public String getName() {
    return getText();
  }

  @Override
  public String getFamilyName() {
    return "Suppress inspection";
  }

  /** The comments standing before the container. */
  protected List<? extends PsiElement> getCommentsFor(PsiElement container) {
    // This stub always returns an empty list, so unless a subclass overrides it, invoke always
    // inserts a new comment line; the platform's version gives the element just before the
    // container.
    return Collections.emptyList();
  }

  protected String getLineCommentPrefix() {
    return "#";
  }

  @Override
  public boolean isAvailable(Project project, PsiElement context) {
    return context != null && getContainer(context) != null;
  }

  @Override
  public void applyFix(Project project, ProblemDescriptor descriptor) {
    PsiElement element = descriptor.getStartElement();
    if (element != null) invoke(project, element);
  }

  public void invoke(Project project, PsiElement element) {
    PsiElement container = getContainer(element);
    if (container == null) return;
    Document document = PsiDocumentManager.getInstance(project).getDocument(container.getContainingFile());
    if (document == null) return;
    CharSequence text = document.getCharsSequence();
    for (PsiElement comment : getCommentsFor(container)) {
      String commentText = comment.getText();
      int tag = commentText.indexOf(SUPPRESS_INSPECTIONS_TAG_NAME);
      if (tag < 0) continue;
      TextRange range = comment.getTextRange();
      String ids = commentText.substring(tag + SUPPRESS_INSPECTIONS_TAG_NAME.length()).trim();
      String newIds = myReplaceOtherSuppressionIds || ids.isEmpty() ? myID : ids + "," + myID;
      document.replaceString(range.getStartOffset(), range.getEndOffset(), commentText.substring(0, tag) + SUPPRESS_INSPECTIONS_TAG_NAME + " " + newIds);
      return;
    }
    int offset = container.getTextRange().getStartOffset();
    int lineStart = offset;
    while (lineStart > 0 && text.charAt(lineStart - 1) != '\n') lineStart--;
    int indentEnd = lineStart;
    while (indentEnd < text.length() && (text.charAt(indentEnd) == ' ' || text.charAt(indentEnd) == '\t')) indentEnd++;
    String indent = text.subSequence(lineStart, indentEnd).toString();
    document.insertString(lineStart, indent + getLineCommentPrefix() + SUPPRESS_INSPECTIONS_TAG_NAME + " " + myID + "\n");
  }
}
