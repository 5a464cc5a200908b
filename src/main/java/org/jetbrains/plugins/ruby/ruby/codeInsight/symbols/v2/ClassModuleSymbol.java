/*
 * Represents a Ruby class or module identified by its FQN and optionally bound to the container
 * that created it. Declarations are found by FQN lookup and fall back to that container. Children
 * come from the symbol's own members, then from every registered RubySymbolProvider. Superclass,
 * include and extend symbols are resolved through SymbolContainerUtil and SymbolUtil relative to
 * an invocation point. Equality and hashing use only the runtime class, type and FQN, so symbols
 * for the same class from different containers compare equal.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.util.Processor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.RubyFQNUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.RubySymbolProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolImpl;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolInheritanceInfo;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypes;

public class ClassModuleSymbol extends SymbolImpl implements ScopeSymbol {
  private final @NotNull FQN myFQN;
  /**
   * May be null, as for anonymous symbols. Then getPsiElement and getModule return null, and
   * getRootSymbol falls back to the superclass.
   */
  private final @Nullable RContainer myContainer;

  public ClassModuleSymbol(@NotNull Project project,
                           @NotNull FQN fqn,
                           @Nullable RContainer creationPoint,
                           @Nullable Symbol parent) {
    // Takes the type from the container when one is given, and defaults to CLASS otherwise.
    this(project, fqn, creationPoint != null ? creationPoint.getSymbolType() : Type.CLASS, creationPoint, parent);
  }

  public ClassModuleSymbol(@NotNull Project project,
                           @NotNull FQN fqn,
                           @NotNull Type type,
                           @Nullable RContainer creationPoint,
                           @Nullable Symbol parent) {
    super(project, fqn.getShortName(), type, parent);
    myFQN = fqn;
    myContainer = creationPoint;
  }

  @Override
  public @NotNull Collection<PsiElement> getAllDeclarations(@Nullable PsiElement invocationPoint) {
    // Collects every container matching the FQN for this symbol's type set. Only when none are
    // found does it fall back to the own element, or an empty list.
    Collection<RContainer> declarations = RubyFQNUtil.findContainersByFQN(getProject(), getType().asSet(), myFQN, myContainer);
    if (!declarations.isEmpty()) {
      return new ArrayList<>(declarations);
    }
    return getPsiElement() != null ? Collections.singleton(getPsiElement()) : Collections.emptyList();
  }

  @Override
  public boolean processChildren(SymbolPsiProcessor processor, PsiElement invocationPoint) {
    // Own children are processed first. A false from the processor stops everything and
    // propagates.
    if (!SymbolContainerUtil.processOwnChildren(processor, this, myFQN, invocationPoint)) {
      return false;
    }

    // Dynamic symbols from providers are skipped when the lookup comes from this very container.
    // Any provider returning false stops the walk.
    if (myContainer != invocationPoint) {
      FQN fqn = getFQN();
      for (RubySymbolProvider provider : RubySymbolProvider.EP_NAME.getExtensionList()) {
        if (!provider.processDynamicSymbols(this, myContainer, fqn, processor, invocationPoint)) {
          return false;
        }
      }
    }

    return true;
  }

  public @Nullable Symbol getSuperClassSymbol(@Nullable PsiElement invocationPoint) {
    return SymbolContainerUtil.findSuperclass(this, invocationPoint);
  }

  public final boolean processSuperClassSymbols(@NotNull Processor<? super Symbol> symbolProcessor,
                                                @Nullable PsiElement invocationPoint,
                                                boolean strict) {
    // Records visited symbols so a cyclic superclass chain ends instead of looping forever.
    Set<Symbol> visitedSymbols = new HashSet<>();
    // When strict, the walk starts at the superclass and excludes this symbol. The loop also ends
    // at null or at a non-class/module symbol.
    Symbol symbol = strict ? getSuperClassSymbol(invocationPoint) : this;
    while (symbol instanceof ClassModuleSymbol && visitedSymbols.add(symbol)) {
      if (!symbolProcessor.process(symbol)) {
        return false;
      }
      symbol = ((ClassModuleSymbol)symbol).getSuperClassSymbol(invocationPoint);
    }
    return true;
  }

  @Override
  public boolean isInnerReferenceToMe(@NotNull FQN reference) {
    // A reference points to this symbol only when it equals the full FQN.
    return getFQN().equals(reference);
  }

  @Override
  public @NotNull FQN getFQN() {
    return myFQN;
  }

  @Override
  public @NotNull FQN getFQNWithNesting() {
    // The plain FQN already serves as the nested FQN here.
    return getFQN();
  }

  @Override
  public Module getModule() {
    return getPsiElement() != null ? ModuleUtilCore.findModuleForPsiElement(getPsiElement()) : null;
  }

  @Override
  public @Nullable Symbol getParentSymbol() {
    // An explicit parent wins. Otherwise the parent comes from the namespace enclosing the
    // container.
    return myParent != null ? myParent : SymbolUtil.getSymbolByContainer(RubyPsiUtil.getParentNamespace(getPsiElement()));
  }

  @Override
  public PsiElement getPsiElement() {
    return myContainer;
  }

  @Override
  public @Nullable Symbol getRootSymbol() {
    // Prefers the root symbol of the Ruby file holding the container.
    PsiElement element = getPsiElement();
    if (element != null) {
      RFile file = RubyPsiUtil.getRFile(element);
      if (file != null) {
        return SymbolUtil.getRootSymbol(file);
      }
    }
    return super.getRootSymbol();
  }

  @Override
  public @NotNull Symbol getSingletonClassSymbol() {
    return SymbolContainerUtil.getSingletonClassSymbol(this);
  }

  @Override
  public @NotNull SymbolInheritanceInfo getInheritanceInfo(@Nullable PsiElement invocationPoint) {
    return SymbolContainerUtil.getSymbolInheritanceInfo(this, invocationPoint);
  }

  /**
   * For each include call, takes its recorded argument names, drops ignored ones, resolves the
   * rest as modules and omits unresolved names, keeping call order.
   */
  public List<Symbol> getIncludeSymbols(@Nullable PsiElement invocationPoint) {
    return getInheritanceInfo(invocationPoint)
      .getIncludes()
      .stream()
      .flatMap(rCall -> rCall.getData(RubyCallTypes.INCLUDE_EXTEND_CALLS).stream()
                       .filter(qualifiedName -> !RubyCallTypes.isIgnoredIncludeExtendArgument(rCall, qualifiedName))
                       .map(qualifiedName -> SymbolUtil.lookupConstant(this, rCall, qualifiedName, Type.MODULE.asSet(), invocationPoint))
                       .filter(Objects::nonNull))
      .collect(Collectors.toList());
  }

  /**
   * Same resolution as getIncludeSymbols, but over extend calls.
   */
  public List<Symbol> getExtendSymbols(@Nullable PsiElement invocationPoint) {
    return getInheritanceInfo(invocationPoint)
      .getExtends()
      .stream()
      .flatMap(rCall -> rCall.getData(RubyCallTypes.INCLUDE_EXTEND_CALLS).stream()
                       .filter(qualifiedName -> !RubyCallTypes.isIgnoredIncludeExtendArgument(rCall, qualifiedName))
                       .map(qualifiedName -> SymbolUtil.lookupConstant(this, rCall, qualifiedName, Type.MODULE.asSet(), invocationPoint))
                       .filter(Objects::nonNull))
      .collect(Collectors.toList());
  }

  /**
   * Final, and requires the exact same runtime class, so an anonymous symbol never equals a plain
   * one. Parent, container and name are not compared.
   */
  @Override
  public final boolean equals(Object o) {
    if (this == o) return true;
    if (o == null) return false;
    if (!getClass().equals(o.getClass())) return false;

    ClassModuleSymbol that = (ClassModuleSymbol)o;

    if (getType() != that.getType()) return false;
    if (!getFQN().equals(that.getFQN())) return false;

    return true;
  }

  @Override
  public final int hashCode() {
    int result = getType().hashCode();
    result = 31 * result + getFQN().hashCode();
    return result;
  }

  /**
   * Returns false for every instance of this class; subclasses may override it.
   */
  public boolean canHaveOverloadedMembers() {
    return false;
  }
}
