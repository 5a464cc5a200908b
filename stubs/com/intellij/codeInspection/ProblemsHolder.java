// Stand-in for the host platform's com.intellij.codeInspection.ProblemsHolder.
package com.intellij.codeInspection;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Collects the problems that an inspection's visitor finds in one file. */
public class ProblemsHolder {
  private final InspectionManager myManager;
  private final PsiFile myFile;
  private final boolean myOnTheFly;
  private final List<ProblemDescriptor> myProblems = new ArrayList<>();

  public ProblemsHolder(InspectionManager manager, PsiFile file, boolean onTheFly) {
    myManager = manager;
    myFile = file;
    myOnTheFly = onTheFly;
  }

  public void registerProblem(PsiElement element, String message, LocalQuickFix... fixes) {
    registerProblem(element, message, ProblemHighlightType.GENERIC_ERROR_OR_WARNING, fixes);
  }

  public void registerProblem(PsiElement element, String message, ProblemHighlightType type, LocalQuickFix... fixes) {
    registerProblem(myManager.createProblemDescriptor(element, element, message, type, myOnTheFly, fixes));
  }

  public void registerProblem(PsiElement element, String message, ProblemHighlightType type, TextRange rangeInElement,
                              LocalQuickFix... fixes) {
    registerProblem(myManager.createProblemDescriptor(element, rangeInElement, message, type, myOnTheFly, fixes));
  }

  public void registerProblem(PsiElement element, TextRange rangeInElement, String message, LocalQuickFix... fixes) {
    registerProblem(element, message, ProblemHighlightType.GENERIC_ERROR_OR_WARNING, rangeInElement, fixes);
  }

  public void registerProblem(ProblemDescriptor problem) {
    // This stub adds any problem as given. The platform's holder first checks that the problem's
    // element lies in this holder's file.
    myProblems.add(problem);
  }

  public List<ProblemDescriptor> getResults() {
    return Collections.unmodifiableList(myProblems);
  }

  public InspectionManager getManager() {
    return myManager;
  }

  public PsiFile getFile() {
    return myFile;
  }

  public Project getProject() {
    return myManager.getProject();
  }

  public boolean isOnTheFly() {
    return myOnTheFly;
  }
}
