/*
 * Summarizes a Ruby method or block by running symbolic execution over its control-flow graph and
 * then reading out its return value, its parameters' entry values and its yield calls. The graph
 * is built once in the constructor from the scope's instructions, with block-call nodes left out.
 * Callers must run performAnalysis first and pass its result to computeSummary. During the run,
 * fun handles each instruction it is given, and array and hash literals get a typed expression
 * stored in the shared provider. computeSummary later reads those expressions back through the
 * result's out-contexts.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.instance;

import com.intellij.codeInsight.controlflow.Instruction;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.util.graph.Graph;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ControlFlowHolder;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.SymbolicContextComponent;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.SymbolicExecutionContext;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.SymbolicExecutionEngine;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.SymbolicExecutionResult;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.SymbolicExpressionProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.SymbolicExpressionProviderImpl;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.attribute.StringValueAttribute;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.summary.Summary;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.summary.SummaryImpl;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.SymbolicCall;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.SymbolicExpression;
import org.jetbrains.plugins.ruby.ruby.interpret.RubyInterpretUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlFlow.RControlFlowUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RReturnStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RYieldStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgument;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgumentList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.methods.RMethodBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RCodeBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RPseudoConstant;

// In short: simply check return instruction or last executed instruction
public class SummaryBuilderInstance extends SymbolicContextInstance {
  /**
   * Default node-count cap. The registry key ruby.summary.max.control.flow.size overrides it, and
   * it is only consulted when performAnalysis is asked to check size.
   */
  private static final int GRAPH_TOO_BIG = 5000;

  @NotNull private final ControlFlowHolder myScope;
  /**
   * Both the engine run and the yield scan in computeSummary use this same graph, so yield nodes
   * are looked up in exactly the contexts the run produced.
   */
  @NotNull private final Graph<Instruction> myGraph;

  public SummaryBuilderInstance(@NotNull ControlFlowHolder scope) {
    super(new SymbolicExpressionProviderImpl(scope, scope.getProject()));
    myScope = scope;
    myGraph = RControlFlowUtil.getGraphWithoutRBlockCall(myScope.getControlFlow().getInstructions());
  }

  @NotNull
  public Summary computeSummary(@NotNull SymbolicExecutionResult<SymbolicExecutionContext, SymbolicExpressionProvider> result) {
    // This is null when no reachable exit instruction contributes a value.
    final SymbolicExpression expression = analyzeReturnInstructions(result);
    // Reads each parameter's value at the entry point by name, in declaration order. A scope that
    // is neither a block nor a method yields an empty list.
    List<SymbolicExpression> arguments = getArguments(myScope)
      .stream()
      .map(RArgument::getName)
      .map(it -> mySymbolicExpressionProvider.readAtEntryPoint(it)).collect(Collectors.toList());
    SymbolicExpressionProvider provider = result.getMethodContext();
    // A yield's expression is taken from the out-context of its own instruction. The cast relies
    // on the method context returning a SymbolicCall for a yield statement.
    List<SymbolicCall> yields = myGraph.getNodes().stream()
      .filter(it -> it.getElement() instanceof RYieldStatement)
      .map(it -> (SymbolicCall)provider.getSymbolicExpression((RPsiElement)it.getElement(), result.getInstruction2OutContext().get(it)))
      .collect(Collectors.toList());
    return new SummaryImpl(expression, arguments, yields);
  }

  @Contract("false -> !null")
  @Nullable
  public SymbolicExecutionResult<SymbolicExecutionContext, SymbolicExpressionProvider> performAnalysis(boolean checkGraphSize) {
    // Null is returned only when checking is requested and the graph exceeds the cap, which is why
    // passing false is contracted to give a non-null result.
    if (checkGraphSize && isGraphTooBig(myGraph)) return null;
    SymbolicExecutionEngine<SymbolicExecutionContext, SymbolicExpressionProvider> engine = new SymbolicExecutionEngine<>(myGraph, this);
    // The result is fetched before the run and returned after it, so its out-context map holds
    // whatever the run recorded.
    final SymbolicExecutionResult<SymbolicExecutionContext, SymbolicExpressionProvider> result = engine.getResult();
    engine.performSymbolicExecution(false);
    return result;
  }

  @Override
  public void fun(@NotNull SymbolicExecutionContext context,
                  @NotNull SymbolicExpressionProvider methodContext,
                  @NotNull Instruction instruction) {
    // Superclass processing runs first, so the context already reflects this instruction before
    // the literal types are added.
    super.fun(context, methodContext, instruction);
    RPsiElement element = (RPsiElement)instruction.getElement();
    // Instructions carrying no PSI element have nothing to infer and are skipped.
    if (element == null) return;
    processInstruction(context, instruction, element);
  }

  @NotNull
  @Override
  protected List<SymbolicContextComponent> createComponents() {
    return Collections.emptyList();
  }

  private void processInstruction(@NotNull SymbolicExecutionContext context,
                                  @NotNull Instruction instruction,
                                  @NotNull RPsiElement element) {
    // Pseudo constants are skipped and never get an expression assigned here.
    if (element instanceof RPseudoConstant) return;
    SymbolicExpression symbolicExpression = SummaryTypeInferenceVisitor.createSymbolicExpressionByPsiElement(
      element, mySymbolicExpressionProvider, context);
    if (symbolicExpression != null) {
      // The visitor only produces results for array and hash literals. For any other element,
      // whatever the provider already holds is left untouched.
      mySymbolicExpressionProvider.setSymbolicExpression(element, symbolicExpression);
    }
  }

  @Nullable
  private SymbolicExpression analyzeReturnInstructions(@NotNull SymbolicExecutionResult<SymbolicExecutionContext, SymbolicExpressionProvider> result) {
    List<SymbolicExpression> variants = new ArrayList<>();
    Collection<Instruction> returns = RControlFlowUtil.findExitInstructions(myScope.getControlFlow());
    for (Instruction instruction : returns) {
      SymbolicExecutionContext context = result.getInstruction2OutContext().get(instruction);
      // An exit instruction that execution never reached has no out-context and contributes no
      // variant.
      if (context == null) continue;
      if (instruction.getElement() instanceof RReturnStatement) {
        RReturnStatement returnStatement = (RReturnStatement) instruction.getElement();
        // Analyze only return statements with a single value
        List<RPsiElement> values = returnStatement.getReturnValues();
        // Bare `return` and `return a, b` are both skipped, because only one value maps to a
        // single expression.
        if (values.size() != 1) { continue; }

        RPsiElement element = values.get(0);
        SymbolicExpression expression = mySymbolicExpressionProvider.getSymbolicExpression(element, context);
        annotateReturnInstruction(expression, element);
        variants.add(expression);
      }
      else if (instruction.getElement() instanceof RPsiElement) {
        RPsiElement element = (RPsiElement)instruction.getElement();
        SymbolicExpression expression = mySymbolicExpressionProvider.getSymbolicExpression(element, context);
        annotateReturnInstruction(expression, element);
        variants.add(expression);
      }
    }
    // No variants gives null, and one variant is returned as is. For example, an explicit `return
    // 1` plus a final `"x"` gives two variants, which are merged into one expression.
    if (variants.size() == 0) return null;
    else return variants.size() > 1 ? mySymbolicExpressionProvider.createMergedSymbolicExpression(variants) : variants.get(0);
  }

  /**
   * Attaches the literal text of string or symbol elements, limited by ruby.index.string.limit
   * (2000 characters by default). A longer string, or an element that does not evaluate to a
   * string, leaves the expression unannotated.
   */
  private static void annotateReturnInstruction(@NotNull SymbolicExpression expression, @NotNull RPsiElement element) {
    String content = RubyInterpretUtil.evaluateStringOrSymbolElement(element);
    if (content != null && content.length() <= Registry.intValue("ruby.index.string.limit", 2000)) {
      expression.setAttributeValue(StringValueAttribute.INSTANCE, content);
    }
  }

  @NotNull
  private static List<RArgument> getArguments(ControlFlowHolder scope) {
    // Blocks take their block arguments and methods take their argument list. Either may be null,
    // which falls through to an empty list.
    RArgumentList argumentList = null;
    if (scope instanceof RCodeBlock) {
      argumentList = ((RCodeBlock)scope).getBlockArguments();
    }
    else if (scope instanceof RMethodBase) {
      argumentList = ((RMethodBase)scope).getArgumentList();
    }
    return argumentList != null ? argumentList.getArguments() : Collections.emptyList();
  }

  private static boolean isGraphTooBig(@NotNull Graph<Instruction> graph) {
    // The comparison is strict, so with the default cap 5000 nodes pass and 5001 nodes are too
    // big.
    return graph.getNodes().size() > Registry.intValue("ruby.summary.max.control.flow.size", GRAPH_TOO_BIG);
  }
}
