// Stand-in for the host platform's com.intellij.refactoring.safeDelete.SafeDeleteProcessorDelegateBase.
package com.intellij.refactoring.safeDelete;

public class SafeDeleteProcessorDelegateBase {
}
