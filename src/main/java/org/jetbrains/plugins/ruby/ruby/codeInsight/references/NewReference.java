/*
 * Resolves a name reference from the scope of its real context by looking up the method new on the
 * singleton class of that scope. When the lookup reaches the built-in Class#new or finds nothing,
 * the reference goes to the origin class's instance method initialize. If neither lookup gives a
 * symbol, the result falls back to the scope context itself.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.references;

import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Types;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.CoreFqns;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.ClassModuleSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.SingletonClassSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;

public class NewReference extends RNamedReference {
  /**
   * @deprecated use NewReference(element, realContext)
   */
  @Deprecated
  public NewReference(final Project project, final RIdentifier element, final RPsiElement realContext) {
    // The Project argument is ignored, and construction is handed to the two-argument form.
    this(element, realContext);
  }

  public NewReference(@NotNull RIdentifier element, @NotNull RPsiElement realContext) {
    super(element, realContext);
  }

  @Override
  protected boolean isConstantReference() {
    // Returns false in every case, so this reference is never handled as a constant reference.
    return false;
  }

  @Override
  @NotNull
  public SymbolResolveResult resolveToSymbol() {
    ProgressManager.checkCanceled();

    // The scope comes from myRealContext, not from the identifier itself.
    final Symbol scopeContext = SymbolUtil.getScopeContextWithCaching(myRealContext);

    final Symbol preparedContext;

    if (scopeContext != null) {
      // A singleton class is used as it is, a class or module is replaced by its singleton class,
      // and any other scope is searched directly.
      if(scopeContext instanceof SingletonClassSymbol) {
        preparedContext = scopeContext;
      } else if (scopeContext instanceof ClassModuleSymbol) {
        //noinspection ConstantConditions
        preparedContext = scopeContext.getSingletonClassSymbol();
      } else {
        preparedContext = scopeContext;
      }

      // With no singleton class to search, the reference resolves to the scope symbol itself.
      if(preparedContext == null) return SymbolResolveResult.create(scopeContext);

      final Symbol newSymbolCandidate = SymbolUtil.lookupMethod(preparedContext,
                                                                FQN.Builder.fromString("new"), Types.METHODS,
                                                                getElement());

      // Returns the candidate for a scope that is not a singleton class, or for a new whose FQN
      // differs from Class#new; for example, a class that defines its own new resolves to that
      // method rather than to initialize.
      if (!(preparedContext instanceof SingletonClassSymbol) ||
          newSymbolCandidate != null && !CoreFqns.CLASS_NEW.equals(newSymbolCandidate.getFQNWithNesting())) {
        return SymbolResolveResult.create(newSymbolCandidate);
      }

      // Plain Class#new: resolve to the instance method "initialize" of the class
      final Symbol initializeSymbol = SymbolUtil.lookupMethod(((SingletonClassSymbol)preparedContext).getOriginSymbol(),
                                                              FQN.Builder.fromString("initialize"),
                                                              Type.INSTANCE_METHOD.asSet(), getElement());
      if (initializeSymbol != null) {
        return SymbolResolveResult.create(initializeSymbol);
      }
    }

    // Reached when the scope is null or no initialize is found; scopeContext is passed to create
    // even when it is null.
    return SymbolResolveResult.create(scopeContext);
  }
}
