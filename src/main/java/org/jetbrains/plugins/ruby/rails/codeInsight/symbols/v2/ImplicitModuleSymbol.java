/*
 * Represents a module with no PSI of its own, identified by an FQN inside an IDE module. The
 * module's Rails app supplies an implicit hierarchy. That hierarchy maps the FQN to the
 * directories serving as its declarations and lists its child FQNs. Children are enumerated in two
 * stages: first any declared members under the FQN, then each implicit child resolved by short
 * name. If the IDE module has no Rails app, this symbol has no declarations and no implicit
 * children.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.symbols.v2;

import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiElement;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Types;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolImpl;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolInheritanceInfo;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.SymbolContainerUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.SymbolPsiProcessor;

public final class ImplicitModuleSymbol extends SymbolImpl {
  @NotNull private final FQN myFqn;
  @NotNull private final Module myModule;

  public ImplicitModuleSymbol(@NotNull Module module, @NotNull FQN fqn) {
    // The symbol's name is only the last segment of the FQN, and no PSI element is passed. The
    // full path is kept in `myFqn` for every hierarchy query.
    super(module.getProject(), fqn.getShortName(), Type.MODULE, null);

    myModule = module;
    myFqn = fqn;
  }

  @Override
  @NotNull
  public Collection<PsiElement> getAllDeclarations(@Nullable PsiElement invocationPoint) {
    // The Rails app is looked up again on every call, so the result follows the module's current
    // Rails state.
    final RailsApp railsApp = RailsApp.fromModule(myModule);
    if (railsApp == null) {
      return Collections.emptyList();
    }

    final ImplicitSymbolHierarchy implicitSymbolHierarchy = railsApp.getImplicitSymbolHierarchy();

    return implicitSymbolHierarchy.getDirectoriesForFqn(myFqn, myProject);
  }

  @NotNull
  @Override
  public Module getModule() {
    return myModule;
  }

  @Override
  @NotNull
  public Symbol getSingletonClassSymbol() {
    return SymbolContainerUtil.getSingletonClassSymbol(this);
  }

  @Override
  @NotNull
  public SymbolInheritanceInfo getInheritanceInfo(@Nullable PsiElement invocationPoint) {
    return SymbolContainerUtil.getSymbolInheritanceInfo(this, invocationPoint);
  }

  @Override
  public boolean processChildren(@NotNull SymbolPsiProcessor processor, PsiElement invocationPoint) {
    // Short-circuits: implicit children are visited only if the processor accepted every declared
    // child.
    return processContainerDeclarations(processor, invocationPoint) &&
           processImplicitSymbolChildren(processor, invocationPoint);
  }

  private boolean processContainerDeclarations(@NotNull SymbolPsiProcessor processor, PsiElement invocationPoint) {
    return SymbolContainerUtil.processOwnChildren(processor, this, myFqn, invocationPoint);
  }

  private boolean processImplicitSymbolChildren(@NotNull SymbolPsiProcessor processor, PsiElement invocationPoint) {
    final RailsApp railsApp = RailsApp.fromModule(myModule);
    if (railsApp == null) return true;

    final ImplicitSymbolHierarchy implicitSymbolHierarchy = railsApp.getImplicitSymbolHierarchy();

    for (FQN fqn : implicitSymbolHierarchy.getChildren(myFqn)) {
      // Each child is resolved by its short name relative to this symbol, restricted to modules
      // and classes. A child FQN `A::B::C` is looked up as `C`. Children that do not resolve are
      // skipped, not reported.
      final Symbol symbol = SymbolUtil.lookupSymbolInHierarchy(this, fqn.getShortName(), Types.MODULE_OR_CLASS, invocationPoint);
      if (symbol != null && !processor.process(symbol)) return false;
    }

    return true;
  }
}
