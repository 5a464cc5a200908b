// Stand-in for the host platform's com.intellij.refactoring.actions.BasePlatformRefactoringAction.
package com.intellij.refactoring.actions;

public class BasePlatformRefactoringAction {
}
