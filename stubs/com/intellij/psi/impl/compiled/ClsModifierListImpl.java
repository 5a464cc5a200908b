// Stand-in for the Java plug-in's com.intellij.psi.impl.compiled.ClsModifierListImpl: the modifiers of a JDK class or member.
package com.intellij.psi.impl.compiled;

import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiModifier;
import com.intellij.psi.PsiModifierList;
import com.intellij.psi.impl.FakePsiElement;
import com.intellij.util.IncorrectOperationException;

import java.lang.reflect.Modifier;

/** The modifiers that the class file gives a class, a member or a parameter. A compiled element is read-only; no annotations are read. */
public class ClsModifierListImpl extends FakePsiElement implements PsiModifierList {
  private final PsiElement myOwner;
  private final int myModifiers;
  private final boolean myDefault;

  ClsModifierListImpl(PsiElement owner, int modifiers, boolean isDefault) {
    myOwner = owner;
    myModifiers = modifiers;
    myDefault = isDefault;
  }

  @Override
  public PsiElement getParent() {
    return myOwner;
  }

  @Override
  public boolean isValid() {
    return true;
  }

  @Override
  public String getText() {
    return Modifier.toString(myModifiers);
  }

  @Override
  public boolean hasModifierProperty(String name) {
    return switch (name) {
      case PsiModifier.PUBLIC -> Modifier.isPublic(myModifiers);
      case PsiModifier.PROTECTED -> Modifier.isProtected(myModifiers);
      case PsiModifier.PRIVATE -> Modifier.isPrivate(myModifiers);
      case PsiModifier.PACKAGE_LOCAL -> (myModifiers & (Modifier.PUBLIC | Modifier.PROTECTED | Modifier.PRIVATE)) == 0;
      case PsiModifier.STATIC -> Modifier.isStatic(myModifiers);
      case PsiModifier.ABSTRACT -> Modifier.isAbstract(myModifiers);
      case PsiModifier.FINAL -> Modifier.isFinal(myModifiers);
      case PsiModifier.NATIVE -> Modifier.isNative(myModifiers);
      case PsiModifier.SYNCHRONIZED -> Modifier.isSynchronized(myModifiers);
      case PsiModifier.DEFAULT -> myDefault;
      // transient, volatile, strictfp and any other name end here and give false, though the
      // IntelliJ class reports transient and volatile from the class file's flags.
      default -> false;
    };
  }

  @Override
  public boolean hasExplicitModifier(String name) {
    return hasModifierProperty(name);
  }

  @Override
  public void setModifierProperty(String name, boolean value) throws IncorrectOperationException {
    checkSetModifierProperty(name, value);
  }

  @Override
  public void checkSetModifierProperty(String name, boolean value) throws IncorrectOperationException {
    throw new IncorrectOperationException("A compiled class cannot be changed: " + myOwner);
  }

  @Override
  public PsiAnnotation[] getAnnotations() {
    // Always empty here, while the IntelliJ class reads the annotations the class file keeps;
    // findAnnotation likewise always gives null.
    return PsiAnnotation.EMPTY_ARRAY;
  }

  @Override
  public PsiAnnotation[] getApplicableAnnotations() {
    return getAnnotations();
  }

  @Override
  public PsiAnnotation findAnnotation(String qualifiedName) {
    return null;
  }

  @Override
  public PsiAnnotation addAnnotation(String qualifiedName) {
    throw new IncorrectOperationException("A compiled class cannot be changed: " + myOwner);
  }
}
