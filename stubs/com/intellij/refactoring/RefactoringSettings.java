// Stand-in for the host platform's com.intellij.refactoring.RefactoringSettings.
package com.intellij.refactoring;

public class RefactoringSettings {
}
