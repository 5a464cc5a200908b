// Stand-in for the Gherkin plug-in: org.jetbrains.plugins.cucumber.steps.reference.CucumberParameterTypeSelfReference.
package org.jetbrains.plugins.cucumber.steps.reference;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;

/** The reference of a parameter type's declaration to itself, so that its usages can be found. */
public class CucumberParameterTypeSelfReference implements PsiReference {
  private final PsiElement myElement;

  public CucumberParameterTypeSelfReference(PsiElement element) {
    myElement = element;
  }

  public PsiElement getElement() {
    return myElement;
  }

  public PsiElement resolve() {
    return myElement;
  }

  public boolean isReferenceTo(PsiElement element) {
    return myElement.equals(element);
  }

  public boolean isSoft() {
    return true;
  }
}
