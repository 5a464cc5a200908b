// Stand-in for the host platform's com.intellij.usages.rules.PsiElementUsage.
package com.intellij.usages.rules;

public class PsiElementUsage {
}
