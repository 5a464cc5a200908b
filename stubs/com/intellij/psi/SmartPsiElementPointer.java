// Stand-in for the host platform's com.intellij.psi.SmartPsiElementPointer.
package com.intellij.psi;

public class SmartPsiElementPointer<T> {
}
