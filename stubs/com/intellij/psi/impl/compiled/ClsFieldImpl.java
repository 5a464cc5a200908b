// Stand-in for the Java plug-in's com.intellij.psi.impl.compiled.ClsFieldImpl: a field of a JDK class.
package com.intellij.psi.impl.compiled;

import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiModifierList;
import com.intellij.psi.PsiType;
import com.intellij.psi.impl.FakePsiElement;

import java.lang.reflect.Field;

/** A field of a JDK class (an enum's constants among them), with its erased type and modifiers. */
public class ClsFieldImpl extends FakePsiElement implements PsiField {
  private final ClsClassImpl myClass;
  private final Field myField;

  ClsFieldImpl(ClsClassImpl containingClass, Field field) {
    myClass = containingClass;
    myField = field;
  }

  @Override
  public String getName() {
    return myField.getName();
  }

  @Override
  public String getText() {
    // Field.toString gives modifiers, type and the declaring class's qualified name before the
    // field's, not the declaration that the Java support shows.
    return myField.toString();
  }

  @Override
  public PsiElement getParent() {
    return myClass;
  }

  @Override
  public boolean isValid() {
    return true;
  }

  @Override
  public PsiClass getContainingClass() {
    return myClass;
  }

  @Override
  public PsiType getType() {
    return ClsClassImpl.type(myClass.getProject(), myField.getType());
  }

  @Override
  public PsiModifierList getModifierList() {
    return new ClsModifierListImpl(this, myField.getModifiers(), false);
  }

  @Override
  public boolean hasModifierProperty(String name) {
    return getModifierList().hasModifierProperty(name);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof ClsFieldImpl other && other.myField.equals(myField);
  }

  @Override
  public int hashCode() {
    return myField.hashCode();
  }

  @Override
  public String toString() {
    return "PsiField:" + getName();
  }
}
