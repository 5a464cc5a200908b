/*
 * Models one named FactoryBot factory, built from every declaration of that name found in the stub
 * index. The instance class comes from the explicit class option, otherwise from the parent
 * factory, otherwise from the factory's own name. The parent comes from the parent option or from
 * an enclosing factory block, and there is none when a class option is set. The parent, class name
 * and symbol are each computed once, on first access, through atomic lazy values, so an instance
 * keeps the results it first computed from the PSI.
 */
package org.jetbrains.plugins.ruby.factoryBot.model;

import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.AtomicNotNullLazyValue;
import com.intellij.openapi.util.AtomicNullableLazyValue;
import com.intellij.openapi.util.RecursionManager;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.util.ObjectUtils;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.factoryBot.codeInsight.callTypes.RubyFactoryBotFactoryCallType;
import org.jetbrains.plugins.ruby.factoryBot.codeInsight.callTypes.RubyFactoryBotModelCallType;
import org.jetbrains.plugins.ruby.factoryBot.lang.psi.impl.RubyFactoryBotModelFakePsiElement;
import org.jetbrains.plugins.ruby.factoryBot.lang.psi.stubs.indexes.RubyFactoryBotFactoryNameIndex;
import org.jetbrains.plugins.ruby.rails.InflectorService;
import org.jetbrains.plugins.ruby.rails.codeInsight.symbols.v2.RailsModelSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

public final class RubyFactoryBotFactory extends RubyFactoryBotModelBase {
  /**
   * A null result is cached as well, so a factory without a parent is not looked up again.
   */
  private final AtomicNullableLazyValue<RubyFactoryBotFactory> myParentFactory =
    AtomicNullableLazyValue.createValue(this::computeParentFactory);

  private final AtomicNotNullLazyValue<FQN> myInstanceFqn =
    AtomicNotNullLazyValue.createValue(this::computeInstanceFqn);

  private final AtomicNullableLazyValue<Symbol> myInstanceSymbol =
    AtomicNullableLazyValue.createValue(this::computeInstanceSymbol);

  /**
   * Instances come only from findByName, which supplies the indexed declarations for the name.
   */
  private RubyFactoryBotFactory(final @NotNull String name, final @NotNull Collection<RCall> declarations) {
    super(name, declarations);
  }

  public @NotNull FQN getInstanceFqn() {
    return myInstanceFqn.getValue();
  }

  public @Nullable Symbol getInstanceSymbol() {
    return myInstanceSymbol.getValue();
  }

  public @Nullable RubyFactoryBotFactory getParentFactory() {
    return myParentFactory.getValue();
  }

  public boolean isAlias() {
    final RubyFactoryBotModelFakePsiElement declaration = getPrimaryDeclaration();
    // With no declarations there is no primary declaration, and the factory is not an alias.
    return declaration != null && declaration.isAlias();
  }

  private @NotNull FQN computeInstanceFqn() {
    final RCall declaration = getPrimaryDeclarationCall();
    // A factory with no indexed declaration has no resolvable class.
    if (declaration == null) return FQN.INVALID;

    // Class names are built with the module's inflector, so a declaration outside any module
    // yields INVALID.
    final InflectorService inflectorService =
      ObjectUtils.doIfNotNull(ModuleUtilCore.findModuleForPsiElement(declaration), InflectorService::getInstance);
    if (inflectorService == null) {
      return FQN.INVALID;
    }

    final String className = RubyFactoryBotModelCallType.getClassOption(declaration);
    // An explicit class option wins over both the parent and the name. For example, factory
    // :admin, parent: :user, class: "Person" resolves to the classified "Person" and ignores
    // :user.
    if (StringUtil.isNotEmpty(className)) {
      return FQN.ofNullable(inflectorService.classify(className));
    }

    final RubyFactoryBotFactory parentFactory = getParentFactory();
    if (parentFactory != null) {
      // Inherit the parent's class, guarding against cyclic parent chains
      final FQN fqn = RecursionManager.doPreventingRecursion(myName, false, parentFactory::getInstanceFqn);
      return ObjectUtils.coalesce(fqn, FQN.INVALID);
    }

    // With no class option and no parent, the factory's own name is classified; FQN.ofNullable
    // accepts a null result.
    final String name = RubyFactoryBotModelCallType.getName(declaration);
    return FQN.ofNullable(inflectorService.classify(name));
  }

  private @Nullable Symbol computeInstanceSymbol() {
    final RCall declaration = getPrimaryDeclarationCall();
    if (declaration == null) return null;

    // The computed name is looked up as a class constant in the project, with the declaration as
    // the lookup context.
    final Symbol symbol = SymbolUtil.findConstantByFQN(declaration.getProject(), Type.CLASS, getInstanceFqn(), declaration);
    // If a Rails model symbol can be made from the constant it is preferred; otherwise the plain
    // symbol is returned, which may be null.
    return ObjectUtils.coalesce(RailsModelSymbol.createModelSymbol(symbol), symbol);
  }

  private @Nullable RubyFactoryBotFactory computeParentFactory() {
    final RCall declaration = getPrimaryDeclarationCall();
    if (declaration == null) return null;

    // A class option cuts inheritance, which keeps this consistent with computeInstanceFqn, where
    // the class option is checked first.
    if (StringUtil.isNotEmpty(RubyFactoryBotModelCallType.getClassOption(declaration))) {
      return null;
    }

    final Project project = declaration.getProject();
    final String parentOption = RubyFactoryBotModelCallType.getParentOption(declaration);
    // An explicit parent option takes precedence over the block the declaration is nested in.
    if (StringUtil.isNotEmpty(parentOption)) {
      return findByName(project, parentOption, declaration.getResolveScope());
    }

    // Otherwise, a factory nested in another factory's block inherits from it: for factory :user
    // do factory :admin end, the parent of :admin is :user.
    final RBlockCall parentBlockCall = RubyPsiUtil.getContainingRBlockCall(declaration);
    if (RubyPsiUtil.isCallOfType(parentBlockCall, RubyFactoryBotFactoryCallType.class::isInstance)) {
      final String parentName = RubyFactoryBotModelCallType.getName(parentBlockCall);
      if (StringUtil.isNotEmpty(parentName)) {
        return findByName(project, parentName, declaration.getResolveScope());
      }
    }

    return null;
  }

  /**
   * Always returns an object. With no matching declarations, the lazy values resolve to INVALID or
   * null.
   */
  public static @NotNull RubyFactoryBotFactory findByName(
    final @NotNull Project project,
    final @NotNull String name,
    final @Nullable GlobalSearchScope searchScope
  ) {
    final Collection<RCall> declarations = StubIndex.getElements(RubyFactoryBotFactoryNameIndex.KEY, name, project, searchScope, RCall.class);
    return new RubyFactoryBotFactory(name, declarations);
  }
}
