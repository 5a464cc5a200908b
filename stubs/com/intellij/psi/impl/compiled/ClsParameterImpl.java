// Stand-in for the Java plug-in's com.intellij.psi.impl.compiled.ClsParameterImpl: a parameter of a JDK method.
package com.intellij.psi.impl.compiled;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiModifierList;
import com.intellij.psi.PsiParameter;
import com.intellij.psi.PsiType;
import com.intellij.psi.PsiTypeElement;
import com.intellij.psi.impl.FakePsiElement;

import java.lang.reflect.Parameter;

/** A parameter of a JDK method or constructor, with its erased type; where it is written is its type element. */
public class ClsParameterImpl extends FakePsiElement implements PsiParameter {
  private final PsiElement myList;
  private final Parameter myParameter;
  private final Project myProject;

  ClsParameterImpl(PsiElement list, Parameter parameter, Project project) {
    myList = list;
    myParameter = parameter;
    myProject = project;
  }

  @Override
  public String getName() {
    return myParameter.getName();
  }

  @Override
  public String getText() {
    return getType().getPresentableText() + " " + getName();
  }

  @Override
  public PsiElement getParent() {
    return myList;
  }

  @Override
  public boolean isValid() {
    return true;
  }

  @Override
  public PsiType getType() {
    // The type is erased, as reflection's getType gives it, so a List<String> parameter reads as
    // List; the IntelliJ class keeps the generic type from the class file's signature.
    return ClsClassImpl.type(myProject, myParameter.getType());
  }

  @Override
  public PsiTypeElement getTypeElement() {
    return new TypeElement();
  }

  @Override
  public boolean isVarArgs() {
    return myParameter.isVarArgs();
  }

  @Override
  public PsiModifierList getModifierList() {
    return new ClsModifierListImpl(this, myParameter.getModifiers(), false);
  }

  @Override
  public boolean hasModifierProperty(String name) {
    return getModifierList().hasModifierProperty(name);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof ClsParameterImpl other && other.myParameter.equals(myParameter);
  }

  @Override
  public int hashCode() {
    return myParameter.hashCode();
  }

  @Override
  public String toString() {
    return "PsiParameter:" + getName();
  }

  /** The parameter's type where it is written. */
  private final class TypeElement extends FakePsiElement implements PsiTypeElement {
    @Override
    public PsiElement getParent() {
      return ClsParameterImpl.this;
    }

    @Override
    public boolean isValid() {
      return true;
    }

    @Override
    public PsiType getType() {
      return ClsParameterImpl.this.getType();
    }

    @Override
    public String getText() {
      return getType().getCanonicalText();
    }
  }
}
