// Stand-in for the host platform's com.intellij.execution.PsiLocation.
package com.intellij.execution;

public class PsiLocation<T> {
}
