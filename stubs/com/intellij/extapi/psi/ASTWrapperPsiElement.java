// Stand-in for the host platform's com.intellij.extapi.psi.ASTWrapperPsiElement.
package com.intellij.extapi.psi;

public class ASTWrapperPsiElement {
}
