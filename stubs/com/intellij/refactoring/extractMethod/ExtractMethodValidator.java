// Stand-in for the host platform's com.intellij.refactoring.extractMethod.ExtractMethodValidator.
package com.intellij.refactoring.extractMethod;

/** Checks a new method's name: an error message, or null when it is fine. */
public interface ExtractMethodValidator {
  String check(String methodName);

  boolean isValidName(String name);
}
