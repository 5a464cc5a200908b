// Stand-in for the host platform's com.intellij.refactoring.extractMethod.SimpleDuplicatesFinder.
package com.intellij.refactoring.extractMethod;

import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.refactoring.util.AbstractVariableData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Finds copies of extracted code: runs of sibling statements with the same shape and text, where
 * the parameters of the extracted code may stand under other names.
 */
public class SimpleDuplicatesFinder {
  protected final List<PsiElement> myPattern = new ArrayList<>();
  protected final Set<String> myParameters = new HashSet<>();
  protected final Collection<String> myOutputVariables;
  protected PsiElement myReplacement;

  public SimpleDuplicatesFinder(PsiElement statement1, PsiElement statement2, Collection<String> outputVariables,
                                AbstractVariableData[] variableData) {
    myOutputVariables = outputVariables;
    for (PsiElement e = statement1; e != null; e = e.getNextSibling()) {
      if (!isIgnored(e)) myPattern.add(e);
      if (e == statement2) break;
    }
    for (AbstractVariableData data : variableData) myParameters.add(data.getOriginalName());
  }

  public void setReplacement(PsiElement replacement) {
    myReplacement = replacement;
  }

  /** The matches in the scopes, leaving out the generated code and the pattern itself. */
  public List<SimpleMatch> findDuplicates(List<? extends PsiElement> searchScopes, PsiElement generatedMethod) {
    List<SimpleMatch> result = new ArrayList<>();
    for (PsiElement scope : searchScopes) collect(scope, generatedMethod, result);
    return result;
  }

  private void collect(PsiElement element, PsiElement generated, List<SimpleMatch> result) {
    if (element == null || element == generated || myPattern.contains(element)) return;
    SimpleMatch match = isDuplicateFragment(element);
    if (match != null) {
      result.add(match);
      return;
    }
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      collect(child, generated, result);
    }
  }

  /** A match starting at the candidate, or null. */
  protected SimpleMatch isDuplicateFragment(PsiElement candidate) {
    if (myPattern.isEmpty()) return null;
    List<PsiElement> run = new ArrayList<>();
    for (PsiElement e = candidate; e != null && run.size() < myPattern.size(); e = e.getNextSibling()) {
      if (!isIgnored(e)) run.add(e);
    }
    if (run.size() < myPattern.size()) return null;
    SimpleMatch match = new SimpleMatch(run.get(0), run.get(run.size() - 1));
    for (int i = 0; i < myPattern.size(); i++) {
      if (!matches(myPattern.get(i), run.get(i), match)) return null;
    }
    return match;
  }

  private boolean matches(PsiElement pattern, PsiElement candidate, SimpleMatch match) {
    if (pattern.getClass() != candidate.getClass()) return false;
    String patternText = pattern.getText();
    String candidateText = candidate.getText();
    if (myParameters.contains(patternText) && isLeafOrName(pattern)) return match.changeParameter(patternText, candidateText);
    List<PsiElement> patternChildren = children(pattern);
    List<PsiElement> candidateChildren = children(candidate);
    if (patternChildren.isEmpty() || candidateChildren.isEmpty()) {
      return patternChildren.isEmpty() && candidateChildren.isEmpty() && patternText.equals(candidateText);
    }
    if (patternChildren.size() != candidateChildren.size()) return false;
    for (int i = 0; i < patternChildren.size(); i++) {
      if (!matches(patternChildren.get(i), candidateChildren.get(i), match)) return false;
    }
    return true;
  }

  private static boolean isLeafOrName(PsiElement element) {
    List<PsiElement> children = children(element);
    return children.isEmpty() || children.size() == 1 && children(children.get(0)).isEmpty();
  }

  private static List<PsiElement> children(PsiElement element) {
    List<PsiElement> result = new ArrayList<>();
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (!isIgnored(child)) result.add(child);
    }
    return result;
  }

  private static boolean isIgnored(PsiElement element) {
    return element instanceof PsiWhiteSpace || element instanceof PsiComment;
  }
}
