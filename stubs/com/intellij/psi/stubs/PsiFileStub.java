// Stand-in for the host platform's com.intellij.psi.stubs.PsiFileStub.
package com.intellij.psi.stubs;

public class PsiFileStub<T> {
}
