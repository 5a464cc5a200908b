// Stand-in for the host platform's com.intellij.refactoring.listeners.RefactoringElementListenerComposite.
package com.intellij.refactoring.listeners;

public class RefactoringElementListenerComposite {
}
