/*
 * Supplies types and extra method symbols for Ruby code whose methods are defined dynamically,
 * looking them up by short name in an extensions manager that is fetched on first use. Type
 * queries for symbols, expressions and block parameters each fetch a list of (qualified name, type
 * computable) pairs for a short name. They resolve the call to a symbol and return the first
 * non-null type from a pair whose qualified name matches that symbol's nested FQN. For classes and
 * modules, the dynamic methods registered under the FQN are wrapped as DynamicSymbol instances and
 * passed to a processor, each pointing at its declared target or a shared fallback. acceptsSymbol
 * then admits only those DynamicSymbols that are class methods, and only in instance or
 * extend-in-include contexts.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight;

import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.ResolveUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.RubySymbolProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.RubySymbolProviderBase;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Types;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.PsiElementSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.SymbolPsiProcessor;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RubyTypeProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.computable.RPsiBasedTypeComputable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.computable.RSymbolBasedTypeComputable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.utils.RContainerUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RReference;

public class RubyDynamicExtensionsProvider extends RubySymbolProviderBase implements RubySymbolProvider,
                                                                                     RubyTypeProvider {
  /**
   * Set on the first getExtensionsManager call and reused afterwards, so read it only through that
   * method.
   */
  private RubyDynamicExtensionsManager myExtensionsManager;

  @Override
  public RType createTypeBySymbol(@NotNull final Symbol symbol) {
    final String shortName = symbol.getName();
    // A null list means no extension registers this short name, so no type is offered.
    List<Pair<String, RSymbolBasedTypeComputable>> qualifiedNameAndTypePairs = getExtensionsManager().getIdentifierSymbolTypes(shortName);
    if (qualifiedNameAndTypePairs != null) {
      return getTypeFromPairs(qualifiedNameAndTypePairs, symbol);
    }

    return null;
  }

  @Override
  public RType createTypeByRExpression(@NotNull RExpression expression) {
    // A bare reference is handled directly; for a call, only its command element is examined, and
    // only when that command is itself a reference.
    if (expression instanceof RReference) {
      return createTypeForRef((RReference)expression);
    }
    else if (expression instanceof RCall) {
      PsiElement psiCommand = ((RCall)expression).getPsiCommand();
      if (psiCommand instanceof RReference) {
        return createTypeForRef((RReference)psiCommand);
      }
    }

    return null;
  }

  /**
   * Pairs are tried in list order against the resolved call symbol's nested FQN. A matching
   * computable that returns null lets later matches be tried. Unlike getTypeFromPairs, the
   * computable also receives the reference.
   */
  @Nullable
  private RType createTypeForRef(@NotNull RReference ref) {
    final RPsiElement value = ref.getValue();
    if (value instanceof RPossibleCall) {
      String shortName = ((RPossibleCall)value).getCommand();
      List<Pair<String, RPsiBasedTypeComputable>> qualifiedNameAndTypePairs = getExtensionsManager().getIdentifierPsiTypes(shortName);
      if (qualifiedNameAndTypePairs != null) {
        // The short name alone may be registered under several qualified names, so the call must
        // resolve to a symbol before any pair can be matched; an unresolved call yields null.
        Symbol callSymbol = ResolveUtil.resolveToSymbolWithCaching(ref.getReference());
        if (callSymbol != null) {
          FQN fqn = callSymbol.getFQNWithNesting();
          for (Pair<String, RPsiBasedTypeComputable> fqnAndType : qualifiedNameAndTypePairs) {
            if (FQN.same(fqn, fqnAndType.first)) {
              RType type = fqnAndType.second.getType(callSymbol, ref);
              if (type != null) {
                return type;
              }
            }
          }
        }
      }
    }

    return null;
  }

  @Nullable
  @Override
  public RType getBlockParameterType(RPsiElement parameter, RPsiElement scope) {
    // Only a block attached to a call can get a type here; any other scope yields null.
    if (scope instanceof RBlockCall) {
      RPossibleCall callElement = ((RBlockCall)scope).getCall();
      String possibleCommand = callElement.getCommand();
      if (possibleCommand == null) return null;

      List<Pair<String, RSymbolBasedTypeComputable>> pairs = getExtensionsManager().getBlockVarSymbolTypes(possibleCommand);
      if (pairs != null) {
        final PsiReference ref;
        // For an RCall the reference sits on its command element, which must be non-null; any
        // other call element is resolved through its own reference.
        if (callElement instanceof RCall) {
          final PsiElement command = callElement.getPsiCommand();
          assert command != null;
          ref = command.getReference();
        }
        else {
          ref = callElement.getReference();
        }

        Symbol symbol = ResolveUtil.resolveToSymbolWithCaching(ref);
        if (symbol == null) return null;

        return getTypeFromPairs(pairs, symbol);
      }
    }

    return null;
  }

  /**
   * Returns the first non-null type among pairs whose qualified name equals the symbol's nested
   * FQN. For example, with pairs [(A::x, c1), (B::x, c2)] and a symbol whose FQN is B::x, only c2
   * is asked. Returns null when no pair matches or every matching computable returns null.
   */
  @Nullable
  private static RType getTypeFromPairs(List<Pair<String, RSymbolBasedTypeComputable>> qualifiedNameAndTypePairs, Symbol symbol) {
    FQN fqn = symbol.getFQNWithNesting();
    for (Pair<String, RSymbolBasedTypeComputable> fqnAndType : qualifiedNameAndTypePairs) {
      if (FQN.same(fqn, fqnAndType.first)) {
        RType type = fqnAndType.second.getType(symbol);
        if (type != null) {
          return type;
        }
      }
    }
    return null;
  }

  @Override
  public boolean processDynamicSymbols(@NotNull Symbol symbol,
                                       @Nullable RPsiElement element,
                                       @NotNull FQN fqn,
                                       @NotNull SymbolPsiProcessor processor,
                                       @Nullable PsiElement invocationPoint) {

    // Only class and module bodies get dynamic methods; any other element leaves the processor
    // untouched and the method returns true.
    if (element instanceof RClass || element instanceof RModule) {
      DynamicMethodList methodList = getExtensionsManager().getDynamicMethods(fqn);
      if (methodList != null) {
        PsiElement defaultResolveTarget = null;
        Map<String, List<DynamicMethod>> name2methods = methodList.getNameMethodMapping(element);
        // A null processor name asks for every name, so all lists in the mapping are flattened;
        // otherwise only the list for that name is taken, or an empty list if it is absent.
        List<DynamicMethod> methods = processor.getName() == null
                        ? name2methods.values().stream().flatMap(it -> it.stream()).collect(Collectors.toList())
                        : name2methods.getOrDefault(processor.getName(), Collections.emptyList());
        for (DynamicMethod method : methods) {
          if (processor.getName() != null && !method.getName().equals(processor.getName())) {
            continue;
          }
          PsiElement target = findResolveTarget(symbol, method);
          if (target == null) {
            // The fallback target is computed at most once per call and shared by all methods
            // without a resolve target. It is the container's "included" method if there is one,
            // else the class or module itself. The RContainer cast relies on the instanceof check
            // above.
            if (defaultResolveTarget == null) {
              defaultResolveTarget = RContainerUtil.getMethodByName((RContainer)element, "included");
              if (defaultResolveTarget == null) {
                defaultResolveTarget = element;
              }
            }
            target = defaultResolveTarget;
          }
          Symbol dynamicSymbol = new DynamicSymbol(target, method.getName(), method.getType(), symbol);
          // A false from the processor ends the walk and is returned, so the remaining methods are
          // not offered.
          if (!processor.process(dynamicSymbol)) {
            return false;
          }
        }
      }
    }

    return true;
  }

  /**
   * On the first call this fetches the manager singleton and also obtains the YAML loader instance
   * before the manager is used.
   */
  private RubyDynamicExtensionsManager getExtensionsManager() {
    if (myExtensionsManager == null) {
      myExtensionsManager = RubyDynamicExtensionsManager.getInstance();
      YamlDynamicExtensionsLoader.getInstance();
    }
    return myExtensionsManager;
  }

  /**
   * Searches the symbol's project for a method container named by the qualified name in the
   * method's resolve-target descriptor. Returns null when the method has no descriptor or nothing
   * is found.
   */
  @Nullable
  public static PsiElement findResolveTarget(Symbol symbol, DynamicMethod method) {
    ResolveTargetDescriptor resolveTarget = method.getResolveTarget();
    if (resolveTarget != null) {
      return RubyFQNUtil.findContainerByFQN(symbol.getProject(),
                                            Types.METHODS,
                                            FQN.Builder.fromString(resolveTarget.getQualifiedName()),
                                            null);
    }
    return null;
  }

  /**
   * A distinct subclass, so that acceptsSymbol can recognise the symbols built by
   * processDynamicSymbols with an instanceof check.
   */
  private static class DynamicSymbol extends PsiElementSymbol<PsiElement> {

    DynamicSymbol(PsiElement psiElement, @Nullable String name, @NotNull Type type, @Nullable Symbol parent) {
      super(psiElement, name, type, parent);
    }
  }

  @Override
  public boolean acceptsSymbol(@NotNull Symbol symbol, @NotNull Context context) {
    return symbol instanceof DynamicSymbol
           && symbol.getType() == Type.CLASS_METHOD
           && (context.getAccess().acceptInstance() || context instanceof Context.ExtendInIncludeContext);
  }
}
