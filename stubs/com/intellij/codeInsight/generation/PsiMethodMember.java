// Stand-in for the host platform's com.intellij.codeInsight.generation.PsiMethodMember.
package com.intellij.codeInsight.generation;

import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiMethod;

/** A Java method in the member chooser, grouped under its class. */
public class PsiMethodMember extends PsiElementMemberChooserObject implements ClassMember {
  public PsiMethodMember(PsiMethod method) {
    // Parameter types are left out here, unlike the platform.
    super(method, method.getName() + "()");
  }

  @Override
  public MemberChooserObject getParentNodeDelegate() {
    PsiClass containing = ((PsiMethod)getPsiElement()).getContainingClass();
    return containing == null ? null : new PsiElementMemberChooserObject(containing, containing.getName());
  }
}
