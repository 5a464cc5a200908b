// Stand-in for the host platform's com.intellij.psi.impl.PsiImplUtil.
package com.intellij.psi.impl;

public class PsiImplUtil {
}
