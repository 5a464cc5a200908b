// Stand-in for the host platform's com.intellij.psi.PsiClass (Java PSI).
package com.intellij.psi;

/** A Java class. */
public interface PsiClass extends PsiNameIdentifierOwner, PsiDocCommentOwner, PsiTypeParameterListOwner {
  PsiClass[] EMPTY_ARRAY = new PsiClass[0];

  String getQualifiedName();

  boolean isInterface();

  boolean isEnum();

  PsiClass[] getSupers();

  PsiClass getSuperClass();

  PsiClass[] getInterfaces();

  PsiMethod[] getMethods();

  PsiMethod[] getAllMethods();

  PsiMethod[] getConstructors();

  PsiField[] getFields();

  PsiMethod[] findMethodsByName(String name, boolean checkBases);

  PsiClass[] getInnerClasses();

  @Override
  String getName();

  /** The fields of the class and of all its supers, each class once. */
  default PsiField[] getAllFields() {
    java.util.List<PsiField> result = new java.util.ArrayList<>();
    for (PsiClass c : allClasses(this)) result.addAll(java.util.Arrays.asList(c.getFields()));
    return result.toArray(new PsiField[0]);
  }

  /** The inner classes of the class and of all its supers. */
  default PsiClass[] getAllInnerClasses() {
    java.util.List<PsiClass> result = new java.util.ArrayList<>();
    for (PsiClass c : allClasses(this)) result.addAll(java.util.Arrays.asList(c.getInnerClasses()));
    return result.toArray(EMPTY_ARRAY);
  }

  /** The signatures of all the methods callable on the class. */
  default java.util.Collection<HierarchicalMethodSignature> getVisibleSignatures() {
    java.util.List<HierarchicalMethodSignature> result = new java.util.ArrayList<>();
    for (PsiMethod method : getAllMethods()) result.add(method.getHierarchicalMethodSignature());
    return result;
  }

  /** The class and all its supers, each once, the class first. */
  private static java.util.Collection<PsiClass> allClasses(PsiClass start) {
    java.util.Set<PsiClass> result = new java.util.LinkedHashSet<>();
    java.util.Deque<PsiClass> queue = new java.util.ArrayDeque<>(java.util.List.of(start));
    while (!queue.isEmpty()) {
      PsiClass c = queue.poll();
      if (c != null && result.add(c)) queue.addAll(java.util.Arrays.asList(c.getSupers()));
    }
    return result;
  }
}
