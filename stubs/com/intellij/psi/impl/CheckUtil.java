// Stand-in for the host platform's com.intellij.psi.impl.CheckUtil.
package com.intellij.psi.impl;

import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;

/** Checks made before a change of the PSI. */
public final class CheckUtil {
  private CheckUtil() {
  }

  public static void checkWritable(PsiElement element) throws IncorrectOperationException {
    if (!element.isWritable()) throw new IncorrectOperationException("Cannot modify a read-only file: " + element.getContainingFile());
  }
}
