// Stand-in for the host platform's com.intellij.facet.ui.ValidationResult.
package com.intellij.facet.ui;

/** The outcome of checking settings: OK, or an error message. */
public final class ValidationResult {
  public static final ValidationResult OK = new ValidationResult(null);

  private final String myErrorMessage;

  public ValidationResult(String errorMessage) {
    myErrorMessage = errorMessage;
  }

  public String getErrorMessage() {
    return myErrorMessage;
  }

  public boolean isOk() {
    return myErrorMessage == null;
  }

  @Override
  public String toString() {
    return isOk() ? "OK" : myErrorMessage;
  }
}
