// Stand-in for the host platform's com.intellij.psi.PsiSubstitutor (Java PSI).
package com.intellij.psi;

import java.util.HashMap;
import java.util.Map;

/** Types given to type parameters. */
public final class PsiSubstitutor {
  public static final PsiSubstitutor EMPTY = new PsiSubstitutor(new HashMap<>());

  private final Map<PsiTypeParameter, PsiType> myMap;

  private PsiSubstitutor(Map<PsiTypeParameter, PsiType> map) {
    myMap = map;
  }

  public PsiType substitute(PsiTypeParameter typeParameter) {
    return myMap.get(typeParameter);
  }

  public PsiSubstitutor put(PsiTypeParameter typeParameter, PsiType mapping) {
    Map<PsiTypeParameter, PsiType> map = new HashMap<>(myMap);
    map.put(typeParameter, mapping);
    return new PsiSubstitutor(map);
  }
}
