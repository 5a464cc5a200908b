// Stand-in for the host platform's com.intellij.psi.javadoc.PsiDocComment (Java PSI).
package com.intellij.psi.javadoc;

import com.intellij.psi.PsiComment;

/** A Java documentation comment. */
public interface PsiDocComment extends PsiComment {
}
