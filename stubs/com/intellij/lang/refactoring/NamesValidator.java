// Stand-in for the host platform's com.intellij.lang.refactoring.NamesValidator.
package com.intellij.lang.refactoring;

public interface NamesValidator {
}
