// Stand-in for the host platform's com.intellij.refactoring.extractMethod.ExtractMethodValidator.
package com.intellij.refactoring.extractMethod;

public interface ExtractMethodValidator {
}
