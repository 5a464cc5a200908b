/*
 * Infers the type of a constructor parameter from what callers pass to it. Parameter identifiers
 * reach analyzeParameter, which finds the parameter's ArgumentInfo and gathers call sites from
 * RubyConstructorCallIndex. It keeps only call sites that resolve back to the same constructor,
 * maps each call's arguments onto the constructor's parameters, and unions the types of the
 * matched arguments. The search is bounded three ways: at most 50 call sites, about one second of
 * wall time, and a stop once the union's height exceeds 3. A null result means no call site
 * contributed a type.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.types.constructor;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.AbstractRubyTypeProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.ArgMapping;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.ResolveUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeVariable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.REmptyType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgument;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyConstructorCallIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;

/**
 * Computes type of a variable placed in the constructor's argument based on the type of
 * element which was passed in a call of this constructor.
 */
public final class BackwardConstructorArgumentTypeProvider extends AbstractRubyTypeProvider {
  private static final Logger LOG = Logger.getInstance(BackwardConstructorArgumentTypeProvider.class);

  /**
   * Maximum time allowed to search in nanoseconds (~1 sec)
   */
  private static final long TIME_LIMIT = (long)1e9;

  /**
   * Max number of potential callsites to analyze
   */
  private static final int MAX_CALL_SITE_NUMBER = 50;

  /**
   * Fixed seed so that the shuffling of call sites is reproducible
   */
  private static final int MAX_CALL_SITE_RANDOM_SEED = 239;

  /**
   * Calls createTypeByRExpression only for an identifier and returns its result, otherwise
   * returns null.
   */
  @Override
  public @Nullable RType createTypeBySymbol(@NotNull Symbol symbol) {
    if (symbol.getPsiElement() instanceof RIdentifier) {
      return createTypeByRExpression((RExpression)symbol.getPsiElement());
    }
    return null;
  }

  /**
   * Only identifiers that are parameters are analyzed; every other expression yields null.
   */
  @Override
  public @Nullable RType createTypeByRExpression(@NotNull RExpression expression) {
    if (expression instanceof RIdentifier) {
      final RIdentifier identifier = (RIdentifier) expression;
      if (identifier.isParameter()) {
        return analyzeParameter(identifier);
      }
    }
    return null;
  }

  private static @Nullable RType analyzeParameter(@NotNull RIdentifier identifier) {
    final ScopeVariable scopeVariable = identifier.getScopeVariable();
    if (scopeVariable == null) {
      return null;
    }
    // Only a variable scoped to a method with exactly one declaration is analyzed; anything else
    // falls through to null.
    if (scopeVariable.getScope() instanceof RMethod && scopeVariable.getDeclarations().size() == 1) {
      final RMethod method = (RMethod)scopeVariable.getScope();
      if (!method.isConstructor()) {
        return null;
      }
      final ArgumentInfo argumentInfo = getArgumentInfo(scopeVariable, method);
      if (argumentInfo == null) {
        return null;
      }

      // REmptyType is both the starting value of the union and the marker that nothing was found.
      RType resultType = REmptyType.INSTANCE;
      // The clock starts before call-site collection, so index lookup and resolution count against
      // the one-second budget.
      final long startTime = System.nanoTime();

      final List<RPossibleCall> allCallSites = getAllCallSites(method);
      // With 120 call sites, the list is shuffled with seed 239 and the first 50 are analyzed;
      // with 30 call sites, all are analyzed in source-position order.
      if (allCallSites.size() > MAX_CALL_SITE_NUMBER) {
        Collections.shuffle(allCallSites, new Random(MAX_CALL_SITE_RANDOM_SEED));
      }
      for(final RPossibleCall callSite : ContainerUtil.getFirstItems(allCallSites, MAX_CALL_SITE_NUMBER)) {
        // The budget is checked before each call site, so if collecting call sites alone took over
        // a second, the loop stops before analyzing any of them.
        if (System.nanoTime() - startTime > TIME_LIMIT) {
          if (LOG.isDebugEnabled()) {
            LOG.debug(String.format("Timeout during call site lookup, total call sites: %d", allCallSites.size()));
          }
          break;
        }
        final List<RPsiElement> arguments = callSite.getArguments();
        // A null mapping means this call's arguments could not be matched to the constructor's
        // parameters, so the call site is skipped.
        final Map<ArgumentInfo, ArgMapping.MappingRange> mapping = ArgMapping.get(method.getArgumentInfos(), arguments);
        if (mapping == null) {
          continue;
        }
        final ArgMapping.MappingRange argumentIntRange = mapping.get(argumentInfo);
        // A call site contributes only when the parameter is bound to exactly one argument
        // position; other MappingRange kinds add nothing.
        if (argumentIntRange != null && argumentIntRange instanceof ArgMapping.MappingRange.SingleElementMapping) {
          final int index = argumentIntRange.first();
          assert(index >= 0 && index < arguments.size());
          RPsiElement argument = arguments.get(index);
          // For an association argument, the type is taken from its value side rather than from
          // the pair itself.
          if (argument instanceof RAssoc) {
            argument = ((RAssoc)argument).getValue();
          }
          if (!(argument instanceof RExpression)) {
            continue;
          }
          final RType type = ((RExpression)argument).getType();
          resultType = RTypeUtil.unionIgnoreNil(resultType, type);
          // Once the union's height exceeds 3, the remaining call sites are not examined.
          if (resultType.getHeight() > 3) {
            break;
          }
        }
      }
      if (LOG.isDebugEnabled() && resultType != REmptyType.INSTANCE) {
        LOG.debug("Got type: " + resultType + " " + identifier.getContainingFile().getName() + " " +
                  identifier.getTextRange().getStartOffset());
      }
      // If no call site added a type, the REmptyType sentinel is turned into null.
      return resultType == REmptyType.INSTANCE ? null : resultType;
    }
    return null;
  }

  /**
   * Finds the parameter by comparing its single declaration, by identity, with each argument's
   * identifier, then returns the ArgumentInfo at the same index. This relies on getArguments and
   * getArgumentInfos sharing positions.
   */
  private static ArgumentInfo getArgumentInfo(ScopeVariable scopeVariable, RMethod method) {
    final RPsiElement declaration = scopeVariable.getDeclarations().iterator().next();
    for(int i = 0; i < method.getArguments().size(); i++) {
      if (method.getArguments().get(i).getIdentifier() == declaration) {
        return method.getArgumentInfos().get(i);
      }
    }
    return null;
  }

  private static List<RPossibleCall> getAllCallSites(@NotNull RMethod method) {
    // The index is queried by short name, so an empty name returns no call sites, and hits from
    // other classes with the same short name are removed by resolving each call.
    final String key = method.getFQNWithNesting().getCallerFQN().getShortName();
    if (StringUtil.isEmpty(key)) {
      return Collections.emptyList();
    }
    final List<RPossibleCall> rPossibleCallList = new ArrayList<>();
    final Project project = method.getProject();
    for(final RPossibleCall call :
             RubyConstructorCallIndex.find(project, key, GlobalSearchScope.allScope(project))) {
      final RMethod callee = resolveCall(call);
      if (method.equals(callee)) {
        rPossibleCallList.add(call);
      }
    }
    // Sorting by position gives a stable order, so the seeded shuffle picks the same 50 call sites
    // on every run.
    rPossibleCallList.sort(PsiUtilCore::compareElementsByPosition);
    return rPossibleCallList;
  }

  private static @Nullable RMethod resolveCall(@NotNull RPossibleCall call) {
    final PsiReference reference;
    // The reference of the call's command element is preferred when present; otherwise the call's
    // own reference is resolved.
    if (call instanceof RCall && ((RCall)call).getPsiCommand() != null) {
      reference = ((RCall)call).getPsiCommand().getReference();
    } else {
      reference = call.getReference();
    }
    if (reference == null) {
      return null;
    }
    final Symbol symbol = ResolveUtil.resolveToSymbolWithCaching(reference);
    if (symbol != null && symbol.getPsiElement() instanceof RMethod) {
      return (RMethod)symbol.getPsiElement();
    }
    return null;
  }
}
