// Stand-in for the host platform's com.intellij.refactoring.RefactoringActionHandler.
package com.intellij.refactoring;

public interface RefactoringActionHandler {
}
