/*
 * Builds a symbolic-execution engine for one control-flow holder, extends it with nil analysis and
 * a component that records results per element, and exposes those results. Callers construct it,
 * call performAnalysis once to fill the type map and the connected nil result, then query getType,
 * getReturnType and getConnectedNilAnalysisResult. Before the run, those queries see only empty
 * results.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution;

import com.intellij.codeInsight.controlflow.Instruction;
import com.intellij.psi.PsiElement;
import com.intellij.util.ThreeState;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.graph.Graph;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ControlFlowHolder;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.instance.TypeInferenceInstance;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.SymbolicExpression;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.REmptyType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;

public class TypeInferenceResultImpl implements TypeInferenceResult {
  /**
   * Set in the constructor and cleared by performAnalysis, so the analysis can run only once per
   * instance.
   */
  private SymbolicExecutionEngine<SymbolicExecutionContext, SymbolicExpressionProvider> myEngine;
  /**
   * Filled by the recording component during execution. A later visit to the same element
   * overwrites its type. The map is soft-referenced, so lookups must tolerate a missing entry.
   */
  @NotNull private final Map<RPsiElement, RType> myExpressionToType;
  @NotNull private final NilAnalysisResult myConnectedNilAnalysisResult;
  /**
   * Elements that sit directly before the control flow's exit instruction, collected once in the
   * constructor.
   */
  @NotNull private final List<RPsiElement> returnInstructions;

  public TypeInferenceResultImpl(@NotNull final ControlFlowHolder holder, @NotNull final Graph<Instruction> graph) {
    myExpressionToType = ContainerUtil.createConcurrentSoftMap();
    returnInstructions = new ArrayList<>();

    Symbol context = SymbolUtil.getScopeContextWithCaching(holder);
    RFile file = RubyPsiUtil.getRFile(holder);
    // Uses the holder's scope symbol if there is one. Otherwise it uses the root symbol of the
    // holder's Ruby file, and if there is no such file, the project's root symbol.
    context = context != null
              ? context
              : file != null
                ? SymbolUtil.getRootSymbol(file)
                : SymbolUtil.getRootSymbol(holder.getProject());

    myConnectedNilAnalysisResult = new NilAnalysisResult();
    // Runs on each visited instruction. Elements that are not RPsiElement are skipped because
    // results are keyed by Ruby PSI elements.
    List<AbstractStatelessComponent> addResultsComponent = Collections.singletonList(
        new AbstractStatelessComponent() {
          @Override
          public void fun(@NotNull SymbolicExecutionContext context,
                          @NotNull SymbolicExpressionProvider symbolicExpressionProvider,
                          @NotNull Instruction instruction) {
            final PsiElement element = instruction.getElement();
            if (!(element instanceof RPsiElement)) {
              return;
            }
            final SymbolicExpression expression = symbolicExpressionProvider.getSymbolicExpression((RPsiElement)element, context);
            final RType type = context.getComponent(TypeInferenceComponent.class).getTypeForSymbolicExpression(expression);
            myExpressionToType.put((RPsiElement)element, type);

            final ThreeState canBeNil = context.getComponent(NilAnalysisComponent.class).getCanBeNil(expression);
            // Nil facts are merged across visits, unlike types: the first visit finds no entry and
            // merges the new value with itself, and later visits merge it with the stored value.
            ThreeState value = myConnectedNilAnalysisResult.myExpressionToCanBeNil.getOrDefault(element, canBeNil);
            value = NilAnalysisUtil.mergeCanBeNil(value, canBeNil);
            myConnectedNilAnalysisResult.myExpressionToCanBeNil.put(element, value);
          }
        }
    );
    myEngine = new SymbolicExecutionEngine<>(
        graph,
            new TypeInferenceInstance(context, graph, holder) {
              @Override
              @NotNull
              protected List<SymbolicContextComponent> createComponents() {
                // Adds nil analysis and the recording component to the default components. The
                // recording component reads NilAnalysisComponent from the context, so it relies on
                // the instance added here.
                return ContainerUtil.concat(
                    super.createComponents(),
                    Collections.singletonList(new NilAnalysisComponent(mySymbolicExpressionProvider)),
                    addResultsComponent
                );
              }
            }
    );

    // Predecessors of the exit instruction are the values the holder can return
    final Instruction[] instructions = holder.getControlFlow().getInstructions();
    // Assumes the flow has at least one instruction and that the exit is the last one.
    // Predecessors whose element is not an RPsiElement are ignored.
    instructions[instructions.length - 1].allPred().forEach(
        (i) -> {
          if (i.getElement() instanceof RPsiElement) {
            returnInstructions.add((RPsiElement)i.getElement());
          }
        }
    );
  }

  @Override
  @NotNull
  public RType getType(@NotNull RPsiElement expression) {
    // Elements that were never visited, or that are queried before performAnalysis, have no entry
    // and yield REmptyType.
    final RType type = myExpressionToType.get(expression);
    return type == null ? REmptyType.INSTANCE : type;
  }

  @Override
  @NotNull
  public RType getReturnType() {
    // With no returning elements the result is REmptyType. Otherwise all their types are folded
    // with RTypeUtil.union.
    return returnInstructions.stream().map(this::getType).reduce(RTypeUtil::union).orElse(REmptyType.INSTANCE);
  }

  @Override
  public void performAnalysis() {
    myEngine.performSymbolicExecution(false);
    // Releases the engine and its state, while the collected maps stay reachable through this
    // object.
    myEngine = null;
  }

  @Override
  @NotNull
  public NilAnalysisResult getConnectedNilAnalysisResult() {
    // The same instance for the object's whole life. Its contents are filled during
    // performAnalysis.
    return myConnectedNilAnalysisResult;
  }
}
