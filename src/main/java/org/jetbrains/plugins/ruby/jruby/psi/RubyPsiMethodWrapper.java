/*
 * Presents a Ruby method as an IntelliJ Java PsiMethod, so Java-side code can treat it like any
 * other method. The wrapped RMethod is paired with a PsiClass that the caller supplies as its
 * containing class. Parameter lists, signatures and modifier lists are built as new wrapper
 * objects over the same RMethod on each call. Super-method lookup, copying and renaming wrap any
 * RMethod they produce in a new instance of this class. Many Java-only queries, such as body,
 * throws list, type parameters and doc comment, throw UnsupportedOperationException instead of
 * returning a value.
 */
package org.jetbrains.plugins.ruby.jruby.psi;

import com.intellij.psi.HierarchicalMethodSignature;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiCodeBlock;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiIdentifier;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiModifierList;
import com.intellij.psi.PsiParameterList;
import com.intellij.psi.PsiReferenceList;
import com.intellij.psi.PsiSubstitutor;
import com.intellij.psi.PsiType;
import com.intellij.psi.PsiTypeElement;
import com.intellij.psi.PsiTypeParameter;
import com.intellij.psi.PsiTypeParameterList;
import com.intellij.psi.javadoc.PsiDocComment;
import com.intellij.psi.util.MethodSignature;
import com.intellij.psi.util.MethodSignatureBackedByPsiMethod;
import com.intellij.util.IncorrectOperationException;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.RubyOverrideImplementUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.Visibility;

public class RubyPsiMethodWrapper extends RubyPsiElementWrapper implements PsiMethod {
  /**
   * Supplied by the caller rather than derived from the RMethod; it is reused for the wrappers
   * built by getOriginalElement, copy and setName_2.
   */
  private final PsiClass myContainingClass;

  public RubyPsiMethodWrapper(RMethod eRMethod, PsiClass containingClass) {
    super(eRMethod);
    myContainingClass = containingClass;
  }

  /**
   * Relies on myDelegate holding the RMethod passed to the constructor.
   */
  public RMethod getMethod() {
    return (RMethod)myDelegate;
  }

  @Override
  public PsiType getReturnType() {
    // Always null, so callers must treat a wrapped Ruby method as having no known Java return
    // type.
    return null;
  }

  @Override
  public PsiTypeElement getReturnTypeElement() {
    throw new UnsupportedOperationException();
  }

  @NotNull
  @Override
  public PsiParameterList getParameterList() {
    // A new wrapper is created on every call, so two calls give distinct objects over the same
    // RMethod.
    return new RubyParameterListWrapper(getMethod());
  }

  @NotNull
  @Override
  public PsiReferenceList getThrowsList() {
    throw new UnsupportedOperationException();
  }

  @Override
  public PsiCodeBlock getBody() {
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean isConstructor() {
    RMethod rMethod = getMethod();
    return rMethod.isConstructor();
  }

  @Override
  public boolean isVarArgs() {
    throw new UnsupportedOperationException();
  }

  @NotNull
  @Override
  public MethodSignature getSignature(@NotNull PsiSubstitutor substitutor) {
    // The substitutor is ignored; the signature is built from the RMethod alone.
    return new RubyPsiMethodSignature(getMethod());
  }

  @Override
  public PsiIdentifier getNameIdentifier() {
    return null;
  }

  @Override
  public boolean isWritable() {
    final PsiElement parent = this.getParent();
    // A wrapper without a parent counts as read-only.
    return parent != null && parent.isWritable();
  }

  @NotNull
  @Override
  public PsiMethod[] findSuperMethods() {
    final RMethod rMethod = getMethod();
    List<PsiMethod> result = new ArrayList<>();
    // Only results that are PsiMethods are kept. Ruby methods are wrapped with their own
    // containing class, not this wrapper's, and Java methods are passed through as they are.
    for (PsiElement overriddenMethod : RubyOverrideImplementUtil.getOverriddenMethods(rMethod)) {
      if (overriddenMethod instanceof PsiMethod) {
        result.add(overriddenMethod instanceof RMethod
                   ? new RubyPsiMethodWrapper((RMethod)overriddenMethod, ((PsiMethod)overriddenMethod).getContainingClass())
                   : (PsiMethod)overriddenMethod);
      }
    }

    // With no overridden methods found, the shared PsiMethod.EMPTY_ARRAY itself is returned.
    return result.toArray(PsiMethod.EMPTY_ARRAY);
  }

  @Override
  public PsiElement getOriginalElement() {
    // Returns a new wrapper over the same method and class, not this instance, so identity
    // comparison with this wrapper fails.
    return new RubyPsiMethodWrapper(getMethod(), myContainingClass);
  }

  @Override
  public PsiElement copy() {
    final PsiElement copy = myDelegate.copy();
    // The delegate is copied first; if that copy is not an RMethod, the result is null instead of
    // a wrapper.
    return copy instanceof RMethod ? new RubyPsiMethodWrapper((RMethod)copy, myContainingClass) : null;
  }

  @NotNull
  @Override
  public PsiMethod[] findSuperMethods(boolean checkAccess) {
    throw new UnsupportedOperationException();
  }

  @NotNull
  @Override
  public PsiMethod[] findSuperMethods(PsiClass parentClass) {
    throw new UnsupportedOperationException();
  }

  @NotNull
  @Override
  public List<MethodSignatureBackedByPsiMethod> findSuperMethodSignaturesIncludingStatic(boolean checkAccess) {
    throw new UnsupportedOperationException();
  }

  @Override
  public PsiMethod findDeepestSuperMethod() {
    throw new UnsupportedOperationException();
  }

  @NotNull
  @Override
  public PsiMethod[] findDeepestSuperMethods() {
    // Always empty, while findDeepestSuperMethod throws.
    return PsiMethod.EMPTY_ARRAY;
  }

  @NotNull
  @Override
  public PsiModifierList getModifierList() {
    // That modifier list answers false for every modifier, so it can disagree with
    // hasModifierProperty below, which uses the Ruby visibility.
    return new RubyPsiModifierList(myDelegate);
  }

  @Override
  public boolean hasModifierProperty(@NonNls @NotNull String name) {
    final RMethod rMethod = getMethod();
    final Visibility visibility = rMethod.getVisibility();
    // True only when the requested name equals the presentable name of the method's visibility;
    // any other modifier name gives false.
    return name.equals(visibility.getPresentableName());
  }

  @Override
  public PsiElement setName(@NonNls @NotNull String name) {
    // Any IncorrectOperationException from the rename propagates to the caller.
    return setName_2(name);
  }

  @Override
  public PsiElement setName_2(@NonNls @NotNull String name) throws IncorrectOperationException {
    final PsiElement newElement = getMethod().setName_2(name);
    // The rename runs on the delegate, and its result is wrapped again with the same containing
    // class; a non-RMethod result gives null.
    return newElement instanceof RMethod ? new RubyPsiMethodWrapper((RMethod)newElement, myContainingClass) : null;
  }

  @NotNull
  @Override
  public HierarchicalMethodSignature getHierarchicalMethodSignature() {
    throw new UnsupportedOperationException();
  }

  @Override
  public PsiClass getContainingClass() {
    return myContainingClass;
  }

  @Override
  public PsiDocComment getDocComment() {
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean isDeprecated() {
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean hasTypeParameters() {
    throw new UnsupportedOperationException();
  }

  @Override
  public PsiTypeParameterList getTypeParameterList() {
    throw new UnsupportedOperationException();
  }

  @NotNull
  @Override
  public PsiTypeParameter[] getTypeParameters() {
    throw new UnsupportedOperationException();
  }
}
