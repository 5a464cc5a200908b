// Stand-in for the host platform's com.intellij.psi.PsiArrayType (Java PSI).
package com.intellij.psi;

/** A Java array type. */
public class PsiArrayType extends PsiType {
  private final PsiType myComponentType;

  public PsiArrayType(PsiType componentType) {
    myComponentType = componentType;
  }

  public PsiType getComponentType() {
    return myComponentType;
  }

  @Override
  public String getCanonicalText() {
    return myComponentType.getCanonicalText() + "[]";
  }

  @Override
  public boolean isValid() {
    return myComponentType.isValid();
  }
}
