// Stand-in for the host platform's com.intellij.lang.refactoring.RefactoringSupportProvider.
package com.intellij.lang.refactoring;

public class RefactoringSupportProvider {
}
