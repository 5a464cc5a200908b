// Stand-in for the host platform's com.intellij.psi.PsiDocCommentOwner (Java PSI).
package com.intellij.psi;

import com.intellij.psi.javadoc.PsiDocComment;

/** A Java member with a documentation comment. */
public interface PsiDocCommentOwner extends PsiMember {
  PsiDocComment getDocComment();

  boolean isDeprecated();
}
