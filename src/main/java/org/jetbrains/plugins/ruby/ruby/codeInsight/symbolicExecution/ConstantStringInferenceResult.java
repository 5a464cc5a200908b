/*
 * Runs symbolic execution over the control-flow instruction graph of a ControlFlowHolder and
 * records, for each RPsiElement seen on an instruction, the string value that
 * ConstantStringInferenceComponent gives its symbolic expression. The static entry point finds the
 * holder that encloses an anchor, builds one cached result per holder, and looks the anchor up in
 * the recorded map. The constructor only wires the engine; performAnalysis fills the map, so
 * lookups made before it return the invalid string value.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution;

import com.intellij.codeInsight.controlflow.Instruction;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.graph.Graph;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ControlFlowHolder;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.instance.SymbolicContextInstance;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.SymbolicExpression;
import org.jetbrains.plugins.ruby.ruby.codeInsight.values.InvalidStringValue;
import org.jetbrains.plugins.ruby.ruby.codeInsight.values.StringValue;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlFlow.InstructionGraphUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RArrayToArguments;

public class ConstantStringInferenceResult {

  /**
   * Keyed by PSI element; if an element is visited more than once, each put replaces the earlier
   * value, so the last visit wins.
   */
  @NotNull private final HashMap<PsiElement, StringValue> myExpressionToString = new HashMap<>();
  private SymbolicExecutionEngine<SymbolicExecutionContext, SymbolicExpressionProvider> myEngine;

  public ConstantStringInferenceResult(@NotNull ControlFlowHolder holder) {
    final Graph<Instruction> graph = InstructionGraphUtil.getInstructionGraph(holder);

    // Stateless callback that copies the inference component's current string for each
    // instruction's element into the result map.
    final AbstractStatelessComponent addResultsComponent = new AbstractStatelessComponent() {
      @Override
      public void fun(@NotNull SymbolicExecutionContext context,
                      @NotNull SymbolicExpressionProvider symbolicExpressionProvider,
                      @NotNull Instruction instruction) {
        final PsiElement element = instruction.getElement();
        if (element instanceof RPsiElement) {

          // The expression is evaluated in the current context, so the stored string reflects the
          // state at this instruction.
          final SymbolicExpression expression = symbolicExpressionProvider.getSymbolicExpression((RPsiElement)element, context);
          myExpressionToString.put(
            element,
            context
              .getComponent(ConstantStringInferenceComponent.class)
              .getStringRepresentation(expression)
          );
        }
      }
    };
    myEngine = new SymbolicExecutionEngine<>(
      graph,
      new SymbolicContextInstance(new SymbolicExpressionProviderImpl(holder, holder.getProject())) {
        @NotNull
        @Override
        protected List<SymbolicContextComponent> createComponents() {
          // The collector fetches ConstantStringInferenceComponent from the context, so both
          // components are registered together here.
          return Arrays.asList(new ConstantStringInferenceComponent(mySymbolicExpressionProvider), addResultsComponent);
        }

        @Override
        public void fun(SymbolicExecutionContext context,
                        SymbolicExpressionProvider symbolicExpressionProvider,
                        Instruction instruction) {
          // The inherited handling runs first, then the context receives the instruction together
          // with this instance's own provider field rather than the parameter passed in.
          super.fun(context, symbolicExpressionProvider, instruction);
          context.fun(instruction, mySymbolicExpressionProvider);
        }
      }
    );
  }

  @NotNull
  public StringValue getPossibleStringRepresentation(@NotNull PsiElement expression) {
    // An element with no recorded value yields InvalidStringValue.INSTANCE instead of null.
    return myExpressionToString.get(expression) == null ? InvalidStringValue.INSTANCE : myExpressionToString.get(expression);
  }

  public void performAnalysis() {
    myEngine.performSymbolicExecution(false);
    // The engine is dropped after one run, so a second call would dereference null; call this at
    // most once.
    myEngine = null;
  }

  public static @NotNull StringValue getStringRepresentation(@Nullable PsiElement anchor) {
    // Only Ruby expressions and array-to-arguments nodes are looked up; any other anchor,
    // including null, gives the invalid value.
    if (!(anchor instanceof RExpression || anchor instanceof RArrayToArguments)) return InvalidStringValue.INSTANCE;

    final var holder = PsiTreeUtil.getParentOfType(anchor, ControlFlowHolder.class);
    if (holder == null) return InvalidStringValue.INSTANCE;

    // One analysis is shared by every anchor in the holder; the holder is given as the cache
    // dependency, so the result is rebuilt when the holder changes.
    ConstantStringInferenceResult result = CachedValuesManager.getCachedValue(holder, () ->
      new CachedValueProvider.Result<>(doInference(holder), holder)
    );
    return result.getPossibleStringRepresentation(anchor);
  }

  private static @NotNull ConstantStringInferenceResult doInference(ControlFlowHolder holder) {
    final var result = new ConstantStringInferenceResult(holder);
    result.performAnalysis();
    return result;
  }
}
