package org.jetbrains.plugins.ruby.cucumber.ruby;

/**
 * Holds a step-definition pattern and a flag telling whether it came from a regexp literal; built
 * by RubyCucumberCallType and kept in stubs.
 */
public class RubyCucumberCallData {

  private final boolean myRegex;
  private final String myExpressionValue;

  public RubyCucumberCallData(boolean isRegex, final String stepPattern) {
    myRegex = isRegex;
    myExpressionValue = stepPattern;
  }

  public boolean isRegex() {
    return myRegex;
  }

  public String getExpressionValue() {
    return myExpressionValue;
  }

}
