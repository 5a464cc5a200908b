// Stand-in for the host platform's com.intellij.psi.PsiTreeChangeEvent.
package com.intellij.psi;

public class PsiTreeChangeEvent {
}
