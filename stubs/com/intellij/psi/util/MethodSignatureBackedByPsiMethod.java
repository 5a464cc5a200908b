// Stand-in for the host platform's com.intellij.psi.util.MethodSignatureBackedByPsiMethod.
package com.intellij.psi.util;

public class MethodSignatureBackedByPsiMethod {
}
