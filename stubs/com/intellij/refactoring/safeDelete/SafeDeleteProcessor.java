// Stand-in for the host platform's com.intellij.refactoring.safeDelete.SafeDeleteProcessor.
package com.intellij.refactoring.safeDelete;

public class SafeDeleteProcessor {
}
