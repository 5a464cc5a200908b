// Stand-in for the host platform's com.intellij.psi.SmartPsiFileRange.
package com.intellij.psi;

public class SmartPsiFileRange {
}
