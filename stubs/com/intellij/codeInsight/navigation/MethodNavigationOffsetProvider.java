// Stand-in for the host platform's com.intellij.codeInsight.navigation.MethodNavigationOffsetProvider.
package com.intellij.codeInsight.navigation;

import com.intellij.psi.PsiFile;

/** The offsets that "next/previous method" stops at in a file, or null to let another provider answer. */
public interface MethodNavigationOffsetProvider {
  int[] getMethodNavigationOffsets(PsiFile file, int caretOffset);
}
