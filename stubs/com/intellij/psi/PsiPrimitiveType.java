// Stand-in for the host platform's com.intellij.psi.PsiPrimitiveType (Java PSI).
package com.intellij.psi;

/** A Java primitive type. */
public class PsiPrimitiveType extends PsiType {
  private final String myName;

  public PsiPrimitiveType(String name) {
    myName = name;
  }

  @Override
  public String getCanonicalText() {
    return myName;
  }

  @Override
  public boolean isValid() {
    return true;
  }
}
