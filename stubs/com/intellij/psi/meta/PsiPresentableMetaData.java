// Stand-in for the host platform's com.intellij.psi.meta.PsiPresentableMetaData.
package com.intellij.psi.meta;

public class PsiPresentableMetaData {
}
