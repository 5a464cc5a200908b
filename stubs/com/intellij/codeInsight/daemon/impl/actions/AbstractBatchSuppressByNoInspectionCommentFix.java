// Stand-in for the host platform's com.intellij.codeInsight.daemon.impl.actions.AbstractBatchSuppressByNoInspectionCommentFix.
package com.intellij.codeInsight.daemon.impl.actions;

import com.intellij.codeInsight.HostCalls;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.SuppressQuickFix;
import com.intellij.openapi.project.Project;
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
    Object file = HostCalls.call(container, "getContainingFile");
    Object manager = HostCalls.callStatic("com.intellij.psi.PsiDocumentManager", "getInstance", project);
    Object document = HostCalls.call(manager, "getDocument", file);
    String text = HostCalls.text(document);
    for (PsiElement comment : getCommentsFor(container)) {
      String commentText = String.valueOf(HostCalls.call(comment, "getText"));
      int tag = commentText.indexOf(SUPPRESS_INSPECTIONS_TAG_NAME);
      if (tag < 0) continue;
      Object range = HostCalls.call(comment, "getTextRange");
      int start = (Integer)HostCalls.call(range, "getStartOffset");
      int end = (Integer)HostCalls.call(range, "getEndOffset");
      String ids = commentText.substring(tag + SUPPRESS_INSPECTIONS_TAG_NAME.length()).trim();
      String newIds = myReplaceOtherSuppressionIds || ids.isEmpty() ? myID : ids + "," + myID;
      HostCalls.replace(document, start, end, commentText.substring(0, tag) + SUPPRESS_INSPECTIONS_TAG_NAME + " " + newIds);
      return;
    }
    int offset = (Integer)HostCalls.call(HostCalls.call(container, "getTextRange"), "getStartOffset");
    int lineStart = offset;
    while (lineStart > 0 && text.charAt(lineStart - 1) != '\n') lineStart--;
    int indentEnd = lineStart;
    while (indentEnd < text.length() && (text.charAt(indentEnd) == ' ' || text.charAt(indentEnd) == '\t')) indentEnd++;
    String indent = text.substring(lineStart, indentEnd);
    HostCalls.insert(document, lineStart, indent + getLineCommentPrefix() + SUPPRESS_INSPECTIONS_TAG_NAME + " " + myID + "\n");
  }
}
