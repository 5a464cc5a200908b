// Stand-in for the host platform's com.intellij.refactoring.ui.RefactoringDialog.
package com.intellij.refactoring.ui;

public class RefactoringDialog {
}
