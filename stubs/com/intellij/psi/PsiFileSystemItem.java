// Stand-in for the host platform's com.intellij.psi.PsiFileSystemItem.
package com.intellij.psi;

public class PsiFileSystemItem {
}
