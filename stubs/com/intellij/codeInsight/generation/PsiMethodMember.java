// Stand-in for the host platform's com.intellij.codeInsight.generation.PsiMethodMember.
package com.intellij.codeInsight.generation;

import com.intellij.codeInsight.HostCalls;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiMethod;

/** A Java method in the member chooser, grouped under its class. */
public class PsiMethodMember extends PsiElementMemberChooserObject implements ClassMember {
  public PsiMethodMember(PsiMethod method) {
    super((PsiElement)(Object)method, String.valueOf(HostCalls.call(method, "getName")) + "()");
  }

  @Override
  public MemberChooserObject getParentNodeDelegate() {
    Object containing = HostCalls.call(getPsiElement(), "getContainingClass");
    return containing == null ? null : new PsiElementMemberChooserObject((PsiElement)containing, String.valueOf(HostCalls.call(containing, "getName")));
  }
}
