// Stand-in for the Gherkin plug-in: org.jetbrains.plugins.cucumber.psi.impl.GherkinStepImpl.
package org.jetbrains.plugins.cucumber.psi.impl;

import org.jetbrains.plugins.cucumber.psi.GherkinPsiElement;
import org.jetbrains.plugins.cucumber.psi.GherkinPystring;
import org.jetbrains.plugins.cucumber.psi.GherkinStep;
import org.jetbrains.plugins.cucumber.psi.GherkinStepsHolder;
import org.jetbrains.plugins.cucumber.psi.GherkinTable;

public class GherkinStepImpl extends GherkinPsiElementBase implements GherkinStep {
  private final String myName;

  GherkinStepImpl(GherkinFileImpl file, int start, int end, String name) {
    super(file, start, end);
    myName = name;
  }

  @Override
  public GherkinPsiElement getKeyword() {
    return childOf(GherkinKeywordImpl.class);
  }

  @Override
  public String getName() {
    return myName;
  }

  @Override
  public GherkinPystring getPystring() {
    return childOf(GherkinPystring.class);
  }

  @Override
  public GherkinTable getTable() {
    return childOf(GherkinTable.class);
  }

  @Override
  public GherkinStepsHolder getStepHolder() {
    return myParent instanceof GherkinStepsHolder ? (GherkinStepsHolder)myParent : null;
  }

  /** The reference of the step's text to the step definitions that match it. */
  @Override
  public com.intellij.psi.PsiReference[] getReferences() {
    int start = getText().indexOf(myName, getKeyword() == null ? 0 : getKeyword().getTextLength());
    return new com.intellij.psi.PsiReference[]{
      new org.jetbrains.plugins.cucumber.steps.reference.CucumberStepReference(this, com.intellij.openapi.util.TextRange.from(start, myName.length()))};
  }
}
