// Stand-in for the host platform's com.intellij.psi.PsiTreeChangeListener.
package com.intellij.psi;

public class PsiTreeChangeListener {
}
