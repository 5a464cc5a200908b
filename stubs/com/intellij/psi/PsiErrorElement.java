// Stand-in for the host platform's com.intellij.psi.PsiErrorElement.
package com.intellij.psi;

public class PsiErrorElement {
}
