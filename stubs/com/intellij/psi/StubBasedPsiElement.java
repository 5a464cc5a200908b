// Stand-in for the host platform's com.intellij.psi.StubBasedPsiElement.
package com.intellij.psi;

public interface StubBasedPsiElement<T> {
}
