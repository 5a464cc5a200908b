// Stand-in for the host platform's com.intellij.refactoring.extractMethod.SimpleMatch.
package com.intellij.refactoring.extractMethod;

import com.intellij.psi.PsiElement;

import java.util.HashMap;
import java.util.Map;

/** A duplicate of extracted code: its first and last elements, and the names it uses for the parameters. */
public class SimpleMatch {
  private final PsiElement myStartElement;
  private final PsiElement myEndElement;
  private final Map<String, String> myChangedParameters = new HashMap<>();

  public SimpleMatch(PsiElement start, PsiElement end) {
    myStartElement = start;
    myEndElement = end;
  }

  public PsiElement getStartElement() {
    return myStartElement;
  }

  public PsiElement getEndElement() {
    return myEndElement;
  }

  public Map<String, String> getChangedParameters() {
    return myChangedParameters;
  }

  /** False when the parameter already stands for another name in this match. */
  public boolean changeParameter(String from, String to) {
    String old = myChangedParameters.putIfAbsent(from, to);
    return old == null || old.equals(to);
  }
}
