// Stand-in for the host platform's com.intellij.refactoring.listeners.RefactoringElementListener.
package com.intellij.refactoring.listeners;

public class RefactoringElementListener {
}
