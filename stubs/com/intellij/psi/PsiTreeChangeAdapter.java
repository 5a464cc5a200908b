// Stand-in for the host platform's com.intellij.psi.PsiTreeChangeAdapter.
package com.intellij.psi;

public class PsiTreeChangeAdapter {
}
