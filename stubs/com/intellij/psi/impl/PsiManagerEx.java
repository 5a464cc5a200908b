// Stand-in for the host platform's com.intellij.psi.impl.PsiManagerEx.
package com.intellij.psi.impl;

public class PsiManagerEx {
}
