// Stand-in for the Gherkin plug-in: org.jetbrains.plugins.cucumber.steps.reference.CucumberParameterTypeSelfReference.
package org.jetbrains.plugins.cucumber.steps.reference;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReferenceBase;

/** The reference of a parameter type's declaration to itself, so that its usages can be found. */
public class CucumberParameterTypeSelfReference extends PsiReferenceBase<PsiElement> {
  public CucumberParameterTypeSelfReference(PsiElement element) {
    super(element, true);
  }

  @Override
  public PsiElement resolve() {
    return getElement();
  }
}
