/*
 * Static helpers for nil analysis: combining two ThreeState verdicts, rebinding an element away
 * from the nil symbolic expression, checking whether a method name belongs to a class's instance
 * methods through a project-level cache, and reading an element's verdict by running control-flow
 * type inference for its holder, whose result carries a NilAnalysisResult.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution;

import com.intellij.openapi.project.Project;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.util.ThreeState;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ControlFlowHolder;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.SymbolicExpression;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeFactory;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.TypeInferenceContext;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * This class handles some routine over the symbolic execution interpretation
 */
public class NilAnalysisUtil {
  private NilAnalysisUtil() {}

  @Nullable
  public static SymbolicExpression assignNewSymbolicExpressionIfNil(@NotNull final SymbolicExpressionProvider provider,
                                                                    @NotNull final SymbolicExecutionContext context,
                                                                    @NotNull final RPsiElement element,
                                                                    @Nullable final SymbolicExpression prevExpression) {
    // Any expression other than the provider's nil expression, compared by identity and including
    // null, is returned unchanged.
    if (prevExpression != provider.getNilSymbolicExpression()) {
      return prevExpression;
    }
    final String name = element.getName();
    // An unnamed element cannot be rebound in local memory, so no variable is created and null is
    // returned.
    if (name == null) {
      return null;
    }
    final SymbolicExpression expression = provider.createSymbolicVariable();
    // Local memory is rewritten only when the name is already a local there, so no new local is
    // introduced; the provider binding is updated in either case.
    if (context.getLocalMemory().tryReadLocalValue(name) != null) {
      context.getLocalMemory().writeLocalValue(name, expression);
    }
    provider.setSymbolicExpression(element, expression);
    return expression;
  }

  /**
   * YES dominates, NO requires both sides to be NO, and every other pair, including nulls, gives
   * UNSURE. For example, (NO, null) gives UNSURE and (null, YES) gives YES.
   */
  @NotNull
  public static ThreeState mergeCanBeNil(@Nullable final ThreeState first, @Nullable final ThreeState second) {
    if (first == ThreeState.YES || second == ThreeState.YES) {
      return ThreeState.YES;
    }
    if (first == ThreeState.NO && second == ThreeState.NO) {
      return ThreeState.NO;
    }
    return ThreeState.UNSURE;
  }


  public static boolean isClassMethod(@NotNull final Project project, @NotNull final String className, @Nullable final String method) {
    // The name set is cached on the project and rebuilt after any PSI modification.
    final Set<String> methodNames = CachedValuesManager.getManager(project).getCachedValue(project, () -> {
      final Set<String> result = new HashSet<>();
      final RType type = RTypeFactory.createTypeByFQN(project, className);
      final Collection<Symbol> allMethods = type.getMembers(Symbol.Filter.byType(Type.INSTANCE_METHOD), null);
      for (final Symbol symbol : allMethods) {
        result.add(symbol.getName());
      }
      return CachedValueProvider.Result.create(result, PsiModificationTracker.MODIFICATION_COUNT);
    });
    // A null method name is never contained, so the result is false.
    return methodNames.contains(method);
  }

  @NotNull
  public static ThreeState getCanBeNil(@NotNull final RPsiElement element, @NotNull final ControlFlowHolder holder) {
    final Project project = element.getProject();
    final TypeInferenceContext context = TypeInferenceContext.getInstance(project);
    // TODO: can we avoid forcing type inference for nil analysis?
    final TypeInferenceResult typeInferenceResult = context.doInferControlFlowBasedType(holder);
    final NilAnalysisResult nilAnalysisResult = typeInferenceResult.getConnectedNilAnalysisResult();
    final ThreeState value = nilAnalysisResult.getCanBeNil(element);
    return value != null ? value : ThreeState.UNSURE;
  }
}
