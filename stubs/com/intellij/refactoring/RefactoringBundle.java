// Stand-in for the host platform's com.intellij.refactoring.RefactoringBundle.
package com.intellij.refactoring;

public class RefactoringBundle {
}
