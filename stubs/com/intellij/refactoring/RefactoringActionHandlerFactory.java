// Stand-in for the host platform's com.intellij.refactoring.RefactoringActionHandlerFactory.
package com.intellij.refactoring;

public class RefactoringActionHandlerFactory {
}
