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

  /**
   * An unmapped parameter gives null here; the platform gives the parameter's own type.
   */
  public PsiType substitute(PsiTypeParameter typeParameter) {
    return myMap.get(typeParameter);
  }

  /** The type with its type parameter replaced by what is given to it; other types as they are. */
  public PsiType substitute(PsiType type) {
    if (type instanceof PsiClassType classType && classType.resolve() instanceof PsiTypeParameter parameter && myMap.containsKey(parameter)) {
      return myMap.get(parameter);
    }
    return type;
  }

  public PsiSubstitutor put(PsiTypeParameter typeParameter, PsiType mapping) {
    Map<PsiTypeParameter, PsiType> map = new HashMap<>(myMap);
    map.put(typeParameter, mapping);
    return new PsiSubstitutor(map);
  }
}
