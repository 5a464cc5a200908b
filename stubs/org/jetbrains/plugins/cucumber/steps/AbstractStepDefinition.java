// Stand-in for the Gherkin plug-in: org.jetbrains.plugins.cucumber.steps.AbstractStepDefinition.
package org.jetbrains.plugins.cucumber.steps;

import com.intellij.psi.PsiElement;

import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/** A step definition of some framework, over the element that declares it. */
public abstract class AbstractStepDefinition {
  private final PsiElement myElement;

  public AbstractStepDefinition(PsiElement element) {
    myElement = element;
  }

  public PsiElement getElement() {
    return myElement;
  }

  public abstract List<String> getVariableNames();

  /** The definition's regular expression as read from the element, or null. */
  protected abstract String getCucumberRegexFromElement(PsiElement element);

  public String getCucumberRegex() {
    return getCucumberRegexFromElement(myElement);
  }

  public void setCucumberRegex(String newValue) {
    throw new UnsupportedOperationException("This step definition's pattern cannot be changed");
  }

  /** Whether the step text is matched by the definition's pattern. */
  public boolean matches(String stepName) {
    String regex = getCucumberRegex();
    if (regex == null) return false;
    try {
      return Pattern.compile(regex).matcher(stepName).find();
    }
    catch (PatternSyntaxException e) {
      return false;
    }
  }
}
