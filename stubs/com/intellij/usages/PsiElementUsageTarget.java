// Stand-in for the host platform's com.intellij.usages.PsiElementUsageTarget.
package com.intellij.usages;

public class PsiElementUsageTarget {
}
