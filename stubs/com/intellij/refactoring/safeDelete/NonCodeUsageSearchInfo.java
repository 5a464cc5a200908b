// Stand-in for the host platform's com.intellij.refactoring.safeDelete.NonCodeUsageSearchInfo.
package com.intellij.refactoring.safeDelete;

public class NonCodeUsageSearchInfo {
}
