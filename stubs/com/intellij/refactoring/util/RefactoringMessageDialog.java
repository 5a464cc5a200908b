// Stand-in for the host platform's com.intellij.refactoring.util.RefactoringMessageDialog.
package com.intellij.refactoring.util;

public class RefactoringMessageDialog {
}
