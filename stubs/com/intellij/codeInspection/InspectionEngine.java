// Stand-in for the host platform's com.intellij.codeInspection.InspectionEngine.
package com.intellij.codeInspection;

import com.intellij.openapi.editor.Document;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/** Runs a local inspection over a file: its visitor visits every element, then the whole-file check runs. */
public final class InspectionEngine {
  private InspectionEngine() {
  }

  public static List<ProblemDescriptor> inspect(PsiFile file, LocalInspectionTool tool, boolean isOnTheFly) {
    InspectionManager manager = InspectionManager.getInstance(file.getProject());
    ProblemsHolder holder = new ProblemsHolder(manager, file, isOnTheFly);
    LocalInspectionToolSession session = new LocalInspectionToolSession(file, 0, file.getTextLength());
    tool.inspectionStarted(session, isOnTheFly);
    PsiElementVisitor visitor = tool.buildVisitor(holder, isOnTheFly, session);
    if (visitor != null && visitor != LocalInspectionTool.EMPTY_VISITOR) {
      Deque<PsiElement> stack = new ArrayDeque<>();
      stack.push(file);
      while (!stack.isEmpty()) {
        PsiElement element = stack.pop();
        element.accept(visitor);
        List<PsiElement> children = new ArrayList<>();
        for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) children.add(child);
        for (int i = children.size() - 1; i >= 0; i--) stack.push(children.get(i));
      }
    }
    // This stub runs checkFile for every tool, even one that builds its own visitor. In the
    // platform, checkFile runs only from the default visitor of LocalInspectionTool, which an
    // overriding buildVisitor replaces.
    ProblemDescriptor[] fileProblems = tool.checkFile(file, manager, isOnTheFly);
    if (fileProblems != null) {
      for (ProblemDescriptor problem : fileProblems) holder.registerProblem(problem);
    }
    tool.inspectionFinished(session, holder);
    Document document = PsiDocumentManager.getInstance(file.getProject()).getDocument(file);
    for (ProblemDescriptor problem : holder.getResults()) {
      if (document != null && problem instanceof ProblemDescriptorBase && problem.getStartElement() != null) {
        ((ProblemDescriptorBase)problem).setLineNumber(document.getLineNumber(((ProblemDescriptorBase)problem).getTextRange().getStartOffset()));
      }
    }
    return holder.getResults();
  }
}
