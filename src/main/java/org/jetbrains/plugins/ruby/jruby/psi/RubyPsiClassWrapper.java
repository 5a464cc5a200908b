/*
 * Wraps a Ruby class or module so that code written for Java classes can read its name, supers and
 * methods. Each query is answered afresh from the wrapped container: supers come from the
 * inheritor searcher's walk over the Java classes that the Ruby class extends or includes, and
 * methods come from wrapping the container's Ruby methods. The inherited-method and interface
 * views are built from those two lists, and most other Java traits answer as empty.
 */
package org.jetbrains.plugins.ruby.jruby.psi;

import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiIdentifier;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiModifierList;
import com.intellij.psi.PsiTypeParameter;
import com.intellij.psi.PsiTypeParameterList;
import com.intellij.psi.javadoc.PsiDocComment;
import com.intellij.util.IncorrectOperationException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.jruby.search.JRubyClassInheritorsSearcher;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RMethodHolder;

/**
 * Presents a Ruby class or module as a Java class, as the inheritor searches hand out the Ruby
 * classes that extend or include a Java class. Its methods are the Ruby methods, its supers the
 * Java classes that it extends or includes; it has no fields, inner classes or type parameters.
 */
public class RubyPsiClassWrapper extends RubyPsiElementWrapper implements PsiClass {
  /**
   * The container becomes the wrapped element, so the cast in getRClass holds for every instance.
   */
  public RubyPsiClassWrapper(@NotNull RContainer container) {
    super(container);
  }

  public @NotNull RContainer getRClass() {
    return (RContainer)myDelegate;
  }

  @Override
  public String getName() {
    return getRClass().getName();
  }

  @Override
  public PsiElement setName(@NonNls @NotNull String name) throws IncorrectOperationException {
    return setName_2(name);
  }

  @Override
  public @Nullable String getQualifiedName() {
    // When no symbol is found for the container, the simple name is returned in place of a
    // qualified one.
    Symbol symbol = SymbolUtil.getSymbolByContainer(getRClass());
    return symbol != null ? symbol.getFQNWithNesting().getFullPath() : getName();
  }

  @Override
  public boolean isInterface() {
    return false;
  }

  @Override
  public boolean isEnum() {
    return false;
  }

  /** The Java classes that the Ruby class extends or includes, the superclass first. */
  @Override
  public PsiClass @NotNull [] getSupers() {
    List<PsiClass> supers = new ArrayList<>();
    // The callback returns true so that the walk goes on past each class; null entries are
    // dropped, so the array holds only real classes, in the order the searcher reports them.
    JRubyClassInheritorsSearcher.processJavaSuperClasses(getRClass(), psiClass -> {
      if (psiClass != null) supers.add(psiClass);
      return true;
    });
    return supers.toArray(PsiClass.EMPTY_ARRAY);
  }

  @Override
  public @Nullable PsiClass getSuperClass() {
    // The first super that is not an interface wins, so with supers [Runnable, ArrayList] this
    // returns ArrayList; it is null when every super is an interface or there are none.
    for (PsiClass aSuper : getSupers()) {
      if (!aSuper.isInterface()) return aSuper;
    }
    return null;
  }

  @Override
  public PsiClass @NotNull [] getInterfaces() {
    return Arrays.stream(getSupers()).filter(PsiClass::isInterface).toArray(PsiClass[]::new);
  }

  @Override
  public PsiMethod @NotNull [] getMethods() {
    // Only containers that hold methods have any; other containers give an empty array rather than
    // failing.
    if (!(myDelegate instanceof RMethodHolder)) return PsiMethod.EMPTY_ARRAY;
    List<PsiMethod> methods = new ArrayList<>();
    for (RMethod method : ((RMethodHolder)myDelegate).getMethods_2()) {
      // A new wrapper is made for every Ruby method on every call, so callers comparing results
      // must rely on equals, not identity.
      methods.add(new RubyPsiMethodWrapper(method, this));
    }
    return methods.toArray(PsiMethod.EMPTY_ARRAY);
  }

  /** The own methods, then those of the Java supers. */
  @Override
  public PsiMethod @NotNull [] getAllMethods() {
    // The linked set keeps the own methods first and the supers' methods in search order, and
    // drops a later method equal to one already present.
    Set<PsiMethod> methods = new LinkedHashSet<>(Arrays.asList(getMethods()));
    for (PsiClass aSuper : getSupers()) {
      methods.addAll(Arrays.asList(aSuper.getAllMethods()));
    }
    return methods.toArray(PsiMethod.EMPTY_ARRAY);
  }

  @Override
  public PsiMethod @NotNull [] getConstructors() {
    // Constructors are picked from the own methods only, not from the supers.
    return Arrays.stream(getMethods()).filter(PsiMethod::isConstructor).toArray(PsiMethod[]::new);
  }

  @Override
  public PsiField @NotNull [] getFields() {
    return PsiField.EMPTY_ARRAY;
  }

  @Override
  public PsiMethod @NotNull [] findMethodsByName(String name, boolean checkBases) {
    // A null name matches nothing, so the result is then empty; checkBases widens the search from
    // the own methods to the inherited ones.
    PsiMethod[] methods = checkBases ? getAllMethods() : getMethods();
    return Arrays.stream(methods).filter(method -> name != null && name.equals(method.getName())).toArray(PsiMethod[]::new);
  }

  @Override
  public PsiClass @NotNull [] getInnerClasses() {
    return PsiClass.EMPTY_ARRAY;
  }

  @Override
  public @Nullable PsiIdentifier getNameIdentifier() {
    return null;
  }

  @Override
  public @Nullable PsiClass getContainingClass() {
    return null;
  }

  @Override
  public @NotNull PsiModifierList getModifierList() {
    // A new modifier list over the Ruby element is made on each call.
    return new RubyPsiModifierList(myDelegate);
  }

  @Override
  public boolean hasModifierProperty(@NonNls @NotNull String name) {
    return false;
  }

  @Override
  public @Nullable PsiDocComment getDocComment() {
    return null;
  }

  @Override
  public boolean isDeprecated() {
    return false;
  }

  @Override
  public boolean hasTypeParameters() {
    return false;
  }

  @Override
  public @Nullable PsiTypeParameterList getTypeParameterList() {
    return null;
  }

  @Override
  public PsiTypeParameter @NotNull [] getTypeParameters() {
    return PsiTypeParameter.EMPTY_ARRAY;
  }
}
