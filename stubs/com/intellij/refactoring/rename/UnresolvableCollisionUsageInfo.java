// Stand-in for the host platform's com.intellij.refactoring.rename.UnresolvableCollisionUsageInfo.
package com.intellij.refactoring.rename;

public class UnresolvableCollisionUsageInfo {
}
