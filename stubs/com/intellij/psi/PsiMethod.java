// Stand-in for the host platform's com.intellij.psi.PsiMethod (Java PSI).
package com.intellij.psi;

import com.intellij.psi.util.MethodSignature;
import com.intellij.psi.util.MethodSignatureBackedByPsiMethod;

import java.util.List;

/** A Java method. */
public interface PsiMethod extends PsiMember, PsiNameIdentifierOwner, PsiDocCommentOwner, PsiTypeParameterListOwner {
  PsiMethod[] EMPTY_ARRAY = new PsiMethod[0];

  PsiType getReturnType();

  PsiTypeElement getReturnTypeElement();

  PsiParameterList getParameterList();

  PsiReferenceList getThrowsList();

  PsiCodeBlock getBody();

  boolean isConstructor();

  boolean isVarArgs();

  MethodSignature getSignature(PsiSubstitutor substitutor);

  @Override
  PsiIdentifier getNameIdentifier();

  PsiMethod[] findSuperMethods();

  PsiMethod[] findSuperMethods(boolean checkAccess);

  PsiMethod[] findSuperMethods(PsiClass parentClass);

  List<MethodSignatureBackedByPsiMethod> findSuperMethodSignaturesIncludingStatic(boolean checkAccess);

  PsiMethod findDeepestSuperMethod();

  PsiMethod[] findDeepestSuperMethods();

  HierarchicalMethodSignature getHierarchicalMethodSignature();

  @Override
  String getName();
}
