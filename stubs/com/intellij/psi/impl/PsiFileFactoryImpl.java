// Stand-in for the host platform's com.intellij.psi.impl.PsiFileFactoryImpl.
package com.intellij.psi.impl;

public class PsiFileFactoryImpl {
}
