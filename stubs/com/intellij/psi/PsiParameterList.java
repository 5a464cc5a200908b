// Stand-in for the host platform's com.intellij.psi.PsiParameterList.
package com.intellij.psi;

public interface PsiParameterList {
}
