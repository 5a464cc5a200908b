// Stand-in for the Java plug-in's com.intellij.psi.impl.compiled.ClsMethodImpl: a method or constructor of a JDK class.
package com.intellij.psi.impl.compiled;

import com.intellij.openapi.project.Project;
import com.intellij.psi.HierarchicalMethodSignature;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiCodeBlock;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiIdentifier;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiModifierList;
import com.intellij.psi.PsiParameter;
import com.intellij.psi.PsiParameterList;
import com.intellij.psi.PsiReferenceList;
import com.intellij.psi.PsiSubstitutor;
import com.intellij.psi.PsiType;
import com.intellij.psi.PsiTypeElement;
import com.intellij.psi.PsiTypeParameter;
import com.intellij.psi.PsiTypeParameterList;
import com.intellij.psi.impl.FakePsiElement;
import com.intellij.psi.javadoc.PsiDocComment;
import com.intellij.psi.util.MethodSignature;
import com.intellij.psi.util.MethodSignatureBackedByPsiMethod;

import java.lang.reflect.Executable;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A method or a constructor of a JDK class, read through reflection: name, erased parameter and return types, modifiers,
 * and the methods of the supers that it overrides. Compiled: no body.
 */
public class ClsMethodImpl extends FakePsiElement implements PsiMethod {
  private final ClsClassImpl myClass;
  private final Executable myExecutable;

  ClsMethodImpl(ClsClassImpl containingClass, Executable executable) {
    myClass = containingClass;
    myExecutable = executable;
  }

  private Project project() {
    return myClass.getProject();
  }

  @Override
  public String getName() {
    return isConstructor() ? myClass.getName() : myExecutable.getName();
  }

  @Override
  public String getText() {
    return myExecutable.toString();
  }

  @Override
  public boolean isValid() {
    // Always true here; the IntelliJ class is valid only while the element it belongs to is valid.
    return true;
  }

  @Override
  public PsiElement getParent() {
    return myClass;
  }

  @Override
  public PsiClass getContainingClass() {
    return myClass;
  }

  @Override
  public boolean isConstructor() {
    return !(myExecutable instanceof Method);
  }

  @Override
  public boolean isVarArgs() {
    return myExecutable.isVarArgs();
  }

  @Override
  public PsiType getReturnType() {
    return myExecutable instanceof Method method ? ClsClassImpl.type(project(), method.getReturnType()) : null;
  }

  @Override
  public PsiTypeElement getReturnTypeElement() {
    // The IntelliJ class gives a type element for a method's return type; this stub always gives
    // null, for methods as well as constructors.
    return null;
  }

  @Override
  public PsiParameterList getParameterList() {
    return new ParameterList();
  }

  @Override
  public PsiReferenceList getThrowsList() {
    // The IntelliJ class never gives null here and gives an empty list when nothing is declared;
    // this stub always gives null.
    return null;
  }

  @Override
  public PsiCodeBlock getBody() {
    return null;
  }

  @Override
  public PsiIdentifier getNameIdentifier() {
    // The IntelliJ class gives an identifier for the name; this stub always gives null.
    return null;
  }

  @Override
  public PsiModifierList getModifierList() {
    return new ClsModifierListImpl(this, myExecutable.getModifiers(), myExecutable instanceof Method method && method.isDefault());
  }

  @Override
  public boolean hasModifierProperty(String name) {
    return getModifierList().hasModifierProperty(name);
  }

  @Override
  public PsiDocComment getDocComment() {
    return null;
  }

  @Override
  public boolean isDeprecated() {
    return myExecutable.isAnnotationPresent(Deprecated.class);
  }

  @Override
  public boolean hasTypeParameters() {
    // The IntelliJ class reads the generic signature, so a generic method reports its type
    // parameters; this stub always says false, gives no list and an empty array, and sees only
    // erased types.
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
  public MethodSignature getSignature(PsiSubstitutor substitutor) {
    // The substitutor is kept but never applied to the parameter types, which stay erased; the
    // IntelliJ signature gives them substituted.
    return new Signature(substitutor);
  }

  /** The methods of the same name and parameter types in the class's direct and indirect supers, nearest first. */
  @Override
  public PsiMethod[] findSuperMethods() {
    if (isConstructor() || hasModifierProperty("static") || hasModifierProperty("private")) return PsiMethod.EMPTY_ARRAY;
    List<PsiMethod> result = new ArrayList<>();
    for (PsiClass superClass : myClass.getSupers()) {
      for (PsiMethod method : superClass.findMethodsByName(getName(), true)) {
        if (method instanceof ClsMethodImpl other && Arrays.equals(other.myExecutable.getParameterTypes(), myExecutable.getParameterTypes())
            && !result.contains(method)) {
          result.add(method);
        }
      }
    }
    return result.toArray(PsiMethod.EMPTY_ARRAY);
  }

  @Override
  public PsiMethod[] findSuperMethods(boolean checkAccess) {
    // checkAccess is ignored here.
    return findSuperMethods();
  }

  @Override
  public PsiMethod[] findSuperMethods(PsiClass parentClass) {
    return Arrays.stream(findSuperMethods()).filter(m -> parentClass.equals(m.getContainingClass())).toArray(PsiMethod[]::new);
  }

  @Override
  public List<MethodSignatureBackedByPsiMethod> findSuperMethodSignaturesIncludingStatic(boolean checkAccess) {
    // This list leaves static methods out, because findSuperMethods gives nothing for a static
    // method, while the IntelliJ method also lists the static methods that one hides; checkAccess
    // is ignored.
    List<MethodSignatureBackedByPsiMethod> result = new ArrayList<>();
    for (PsiMethod method : findSuperMethods()) result.add(((ClsMethodImpl)method).new Signature(PsiSubstitutor.EMPTY));
    return result;
  }

  /** The overridden methods that override nothing themselves. */
  @Override
  public PsiMethod[] findDeepestSuperMethods() {
    return Arrays.stream(findSuperMethods()).filter(m -> m.findSuperMethods().length == 0).toArray(PsiMethod[]::new);
  }

  @Override
  public PsiMethod findDeepestSuperMethod() {
    PsiMethod[] deepest = findDeepestSuperMethods();
    return deepest.length == 0 ? null : deepest[0];
  }

  @Override
  public HierarchicalMethodSignature getHierarchicalMethodSignature() {
    return new Signature(PsiSubstitutor.EMPTY);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof ClsMethodImpl other && other.myExecutable.equals(myExecutable);
  }

  @Override
  public int hashCode() {
    return myExecutable.hashCode();
  }

  @Override
  public String toString() {
    return "PsiMethod:" + getName();
  }

  /** The method's name and parameter types, with the signatures of the methods it overrides. */
  private final class Signature implements HierarchicalMethodSignature {
    private final PsiSubstitutor mySubstitutor;

    Signature(PsiSubstitutor substitutor) {
      mySubstitutor = substitutor;
    }

    @Override
    public String getName() {
      return ClsMethodImpl.this.getName();
    }

    @Override
    public PsiType[] getParameterTypes() {
      return Arrays.stream(myExecutable.getParameterTypes()).map(type -> ClsClassImpl.type(project(), type)).toArray(PsiType[]::new);
    }

    @Override
    public PsiSubstitutor getSubstitutor() {
      return mySubstitutor;
    }

    @Override
    public PsiMethod getMethod() {
      return ClsMethodImpl.this;
    }

    @Override
    public List<HierarchicalMethodSignature> getSuperSignatures() {
      return Arrays.stream(findSuperMethods()).map(PsiMethod::getHierarchicalMethodSignature).toList();
    }
  }

  /** The method's parameters, named as the class file keeps them (arg0, arg1... where it keeps no names). */
  private final class ParameterList extends FakePsiElement implements PsiParameterList {
    @Override
    public PsiElement getParent() {
      return ClsMethodImpl.this;
    }

    @Override
    public boolean isValid() {
      return true;
    }

    @Override
    public PsiParameter[] getParameters() {
      Parameter[] parameters = myExecutable.getParameters();
      PsiParameter[] result = new PsiParameter[parameters.length];
      for (int i = 0; i < parameters.length; i++) result[i] = new ClsParameterImpl(this, parameters[i], project());
      return result;
    }

    @Override
    public int getParameterIndex(PsiParameter parameter) {
      return Arrays.asList(getParameters()).indexOf(parameter);
    }

    @Override
    public int getParametersCount() {
      return myExecutable.getParameterCount();
    }
  }
}
