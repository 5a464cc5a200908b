// Stand-in for the host platform's com.intellij.psi.PsiElementFactory (Java PSI).
package com.intellij.psi;

/** Makes Java types. */
public class PsiElementFactory {
  /** The type of the class, told by the class's qualified name. */
  public PsiClassType createType(PsiClass aClass, PsiSubstitutor substitutor) {
    // The substitutor is ignored, so the type carries no type arguments.
    return new PsiClassType() {
      @Override
      public PsiClass resolve() {
        return aClass;
      }

      @Override
      public String getClassName() {
        return aClass.getName();
      }

      @Override
      public String getCanonicalText() {
        String name = aClass.getQualifiedName();
        return name != null ? name : aClass.getName();
      }

      @Override
      public boolean isValid() {
        return aClass.isValid();
      }
    };
  }

  public PsiClassType createType(PsiClass aClass) {
    return createType(aClass, PsiSubstitutor.EMPTY);
  }
}
