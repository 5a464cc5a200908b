// Stand-in for the host platform's com.intellij.psi.util.PsiModificationTracker.
package com.intellij.psi.util;

public class PsiModificationTracker {
}
