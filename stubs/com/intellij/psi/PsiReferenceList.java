// Stand-in for the host platform's com.intellij.psi.PsiReferenceList (Java PSI).
package com.intellij.psi;

/** A list of Java type references (extends, throws). */
public interface PsiReferenceList extends PsiElement {
}
