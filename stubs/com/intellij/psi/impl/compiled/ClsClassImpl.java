// Stand-in for the Java plug-in's com.intellij.psi.impl.compiled.ClsClassImpl: a compiled class of the JDK.
package com.intellij.psi.impl.compiled;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementFactory;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiModifierList;
import com.intellij.psi.PsiArrayType;
import com.intellij.psi.PsiPrimitiveType;
import com.intellij.psi.PsiType;
import com.intellij.psi.PsiTypeParameter;
import com.intellij.psi.PsiTypeParameterList;
import com.intellij.psi.impl.FakePsiElement;
import com.intellij.psi.javadoc.PsiDocComment;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A class of the JDK as the Java support reads its class file (here through reflection): its name, kind, modifiers,
 * supers, and its public and protected members. Types are erased: no type parameters. The class sits alone in a file of
 * its name (ArrayList.class) whose text is its declaration; no sources, so no documentation comment.
 */
public class ClsClassImpl extends FakePsiElement implements PsiClass {
  private final Project myProject;
  private final Class<?> myClass;
  private PsiFile myFile;

  ClsClassImpl(Project project, Class<?> aClass) {
    myProject = project;
    myClass = aClass;
  }

  /** The JDK's class of that qualified name (a nested one with dots: java.util.Map.Entry), or null. */
  public static PsiClass find(Project project, String qualifiedName) {
    for (String name = qualifiedName; ; ) {
      try {
        return new ClsClassImpl(project, Class.forName(name, false, ClassLoader.getPlatformClassLoader()));
      }
      catch (ClassNotFoundException | LinkageError e) {
        int dot = name.lastIndexOf('.');
        if (dot < 0) return null;
        name = name.substring(0, dot) + '$' + name.substring(dot + 1);
      }
    }
  }

  /** The type of a class, an array or a primitive, as the Java support gives it for a member. */
  static PsiType type(Project project, Class<?> type) {
    if (type.isPrimitive()) return new PsiPrimitiveType(type.getName());
    if (type.isArray()) return new PsiArrayType(type(project, type.getComponentType()));
    return new PsiElementFactory().createType(new ClsClassImpl(project, type));
  }

  /** The public and protected members: what the class shows to its users and subclasses. */
  static boolean isVisible(int modifiers) {
    return Modifier.isPublic(modifiers) || Modifier.isProtected(modifiers);
  }

  @Override
  public String getQualifiedName() {
    return myClass.getCanonicalName();
  }

  @Override
  public String getName() {
    return myClass.getSimpleName();
  }

  @Override
  public String getText() {
    return Modifier.toString(myClass.getModifiers() & (Modifier.classModifiers() | Modifier.interfaceModifiers()))
           + (myClass.isInterface() ? " interface " : myClass.isEnum() ? " enum " : " class ") + getName();
  }

  @Override
  public TextRange getTextRange() {
    return new TextRange(0, getText().length());
  }

  @Override
  public Project getProject() {
    return myProject;
  }

  @Override
  public boolean isValid() {
    return true;
  }

  /** The class's file: in memory, a class file's text as the Java support shows it (its package, the declaration). */
  @Override
  public PsiElement getParent() {
    if (myClass.getDeclaringClass() != null) return new ClsClassImpl(myProject, myClass.getDeclaringClass());
    if (myFile == null) {
      String text = "package " + myClass.getPackageName() + ";\n\n" + getText() + "\n";
      myFile = new ClsFileImpl(myProject, getName() + ".class", text);
    }
    return myFile;
  }

  @Override
  public int getTextOffset() {
    return myClass.getDeclaringClass() != null ? 0 : ("package " + myClass.getPackageName() + ";\n\n").length();
  }

  @Override
  public boolean isInterface() {
    return myClass.isInterface();
  }

  @Override
  public boolean isEnum() {
    return myClass.isEnum();
  }

  @Override
  public PsiClass getSuperClass() {
    if (myClass == Object.class) return null;
    return new ClsClassImpl(myProject, myClass.isInterface() ? Object.class : myClass.getSuperclass());
  }

  @Override
  public PsiClass[] getInterfaces() {
    return Arrays.stream(myClass.getInterfaces()).map(c -> new ClsClassImpl(myProject, c)).toArray(PsiClass[]::new);
  }

  @Override
  public PsiClass[] getSupers() {
    List<PsiClass> result = new ArrayList<>();
    if (getSuperClass() != null) result.add(getSuperClass());
    result.addAll(Arrays.asList(getInterfaces()));
    return result.toArray(PsiClass.EMPTY_ARRAY);
  }

  @Override
  public PsiMethod[] getMethods() {
    return Arrays.stream(myClass.getDeclaredMethods()).filter(m -> isVisible(m.getModifiers()) && !m.isSynthetic())
      .map(m -> new ClsMethodImpl(this, m)).toArray(PsiMethod[]::new);
  }

  @Override
  public PsiMethod[] getConstructors() {
    return Arrays.stream(myClass.getDeclaredConstructors()).filter(c -> isVisible(c.getModifiers()))
      .map(c -> new ClsMethodImpl(this, c)).toArray(PsiMethod[]::new);
  }

  /** The methods of the class and of all its supers, each super once. */
  @Override
  public PsiMethod[] getAllMethods() {
    Set<PsiClass> classes = new LinkedHashSet<>();
    collectSupers(this, classes);
    return classes.stream().flatMap(c -> Arrays.stream(c.getMethods())).toArray(PsiMethod[]::new);
  }

  private static void collectSupers(PsiClass aClass, Set<PsiClass> result) {
    if (!result.add(aClass)) return;
    for (PsiClass superClass : aClass.getSupers()) collectSupers(superClass, result);
  }

  @Override
  public PsiMethod[] findMethodsByName(String name, boolean checkBases) {
    return Arrays.stream(checkBases ? getAllMethods() : getMethods()).filter(m -> m.getName().equals(name)).toArray(PsiMethod[]::new);
  }

  @Override
  public PsiField[] getFields() {
    return Arrays.stream(myClass.getDeclaredFields()).filter(f -> isVisible(f.getModifiers()) && !f.isSynthetic())
      .map(f -> new ClsFieldImpl(this, f)).toArray(PsiField[]::new);
  }

  @Override
  public PsiClass[] getInnerClasses() {
    return Arrays.stream(myClass.getDeclaredClasses()).filter(c -> isVisible(c.getModifiers()))
      .map(c -> new ClsClassImpl(myProject, c)).toArray(PsiClass[]::new);
  }

  @Override
  public PsiClass getContainingClass() {
    return myClass.getDeclaringClass() == null ? null : new ClsClassImpl(myProject, myClass.getDeclaringClass());
  }

  @Override
  public PsiModifierList getModifierList() {
    return new ClsModifierListImpl(this, myClass.getModifiers(), false);
  }

  @Override
  public boolean hasModifierProperty(String name) {
    return getModifierList().hasModifierProperty(name);
  }

  /**
   * Always null in this stub; the platform gives a compiled class a name identifier.
   */
  @Override
  public PsiElement getNameIdentifier() {
    return null;
  }

  @Override
  public PsiDocComment getDocComment() {
    return null;
  }

  @Override
  public boolean isDeprecated() {
    return myClass.isAnnotationPresent(Deprecated.class);
  }

  @Override
  public boolean hasTypeParameters() {
    return false;
  }

  @Override
  public PsiTypeParameterList getTypeParameterList() {
    return null;
  }

  @Override
  public PsiTypeParameter[] getTypeParameters() {
    return PsiTypeParameter.EMPTY_ARRAY;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof ClsClassImpl other && other.myClass == myClass;
  }

  @Override
  public int hashCode() {
    return myClass.hashCode();
  }

  @Override
  public String toString() {
    return "PsiClass:" + getName();
  }
}
