// Stand-in for the host platform's com.intellij.extapi.psi.ASTDelegatePsiElement.
package com.intellij.extapi.psi;

public class ASTDelegatePsiElement {
}
