// Stand-in for the host platform's com.intellij.psi.impl.source.PsiFileImpl.
package com.intellij.psi.impl.source;

public class PsiFileImpl {
}
