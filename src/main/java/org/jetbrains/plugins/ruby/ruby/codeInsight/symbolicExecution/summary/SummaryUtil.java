/*
 * Runs the summary-building symbolic execution for two purposes: over a whole method to get its
 * summary, or over the scope of an assignment to get the value of its left part. Both run a fresh
 * SummaryBuilderInstance with performAnalysis(true), and both give up with null when it returns no
 * result. Summaries are also stored in stubs, as one block of serialized expressions followed by
 * integer ids into that block. deserializeSummary must read fields in exactly the order
 * serializeSummary writes them.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.summary;

import com.intellij.codeInsight.controlflow.Instruction;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.psi.util.PsiTreeUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ControlFlowHolder;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.SymbolicExecutionContext;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.SymbolicExecutionResult;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.SymbolicExpressionProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.instance.SummaryBuilderInstance;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.SymbolicCall;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.SymbolicExpression;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.SymbolicExpressionUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions.RAssignmentExpressionNavigator;

/**
 * Builds method summaries and the symbolic values of variable declarations, and writes them to
 * and reads them from stubs.
 */
public final class SummaryUtil {
  private SummaryUtil() {
  }

  /**
   * Null when the method's control flow is too big to analyse.
   */
  @Nullable
  public static Summary computeSummaryForMethod(@NotNull RMethod method) {
    SummaryBuilderInstance instance = new SummaryBuilderInstance(method);
    SymbolicExecutionResult<SymbolicExecutionContext, SymbolicExpressionProvider> result = instance.performAnalysis(true);
    // The instance that ran the analysis is also the one that turns its result into the summary.
    return result != null ? instance.computeSummary(result) : null;
  }

  /**
   * The symbolic value that a declaration (X = value, @a = value, $g = value) assigns, from a
   * symbolic execution of the scope holding it; null for anything that is not the left part of
   * an assignment.
   */
  @Nullable
  public static SymbolicExpression getSymbolicExpression(@NotNull RPsiElement variable) {
    RAssignmentExpression assignment = RAssignmentExpressionNavigator.getAssignmentByLeftPart(variable);
    // A missing right part, or a value that is not a Ruby PSI element, gives null.
    if (assignment == null || !(assignment.getValue() instanceof RPsiElement)) return null;
    RPsiElement value = assignment.getValue();
    // The nearest enclosing control-flow holder supplies the graph to execute; without one there
    // is nothing to analyse.
    ControlFlowHolder scope = PsiTreeUtil.getParentOfType(variable, ControlFlowHolder.class);
    if (scope == null) return null;

    // The whole scope is analysed anew on every call; nothing is cached here.
    SymbolicExecutionResult<SymbolicExecutionContext, SymbolicExpressionProvider> result =
      new SummaryBuilderInstance(scope).performAnalysis(true);
    if (result == null) return null;
    // The value is evaluated in the state right after the variable's own instruction, which is
    // matched by identity. Instructions with no recorded state are skipped, and if none matches
    // the result is null.
    for (Map.Entry<Instruction, SymbolicExecutionContext> entry : result.getInstruction2OutContext().entrySet()) {
      if (entry.getKey().getElement() == variable && entry.getValue() != null) {
        return result.getMethodContext().getSymbolicExpression(value, entry.getValue());
      }
    }
    return null;
  }

  /**
   * Writes every expression of the summary once, then the ids of the return value, the arguments
   * and the yields.
   */
  public static void serializeSummary(@NotNull Summary summary, @NotNull StubOutputStream outputStream) throws IOException {
    List<SymbolicExpression> all = new ArrayList<>();
    // Gathering everything into one list lets expressions shared between the return value, the
    // arguments and the yields be written together in one block; a missing return value adds
    // nothing.
    if (summary.getReturnValue() != null) all.add(summary.getReturnValue());
    all.addAll(summary.getSymbolicExpressionsForArguments());
    all.addAll(summary.getYields());
    SymbolicExpressionUtil.serialize(all, outputStream);

    // After the expression block comes the return id, or INVALID_ID when there is none, then the
    // count and ids of the arguments, then the count and ids of the yields. Example: no return
    // value, two arguments and one yield write INVALID_ID, 2, a, b, 1, y.
    outputStream.writeVarInt(summary.getReturnValue() != null ? summary.getReturnValue().getId() : SymbolicExpression.INVALID_ID);
    outputStream.writeVarInt(summary.getSymbolicExpressionsForArguments().size());
    for (SymbolicExpression argument : summary.getSymbolicExpressionsForArguments()) {
      outputStream.writeVarInt(argument.getId());
    }
    outputStream.writeVarInt(summary.getYields().size());
    for (SymbolicCall yield : summary.getYields()) {
      outputStream.writeVarInt(yield.getId());
    }
  }

  @NotNull
  public static Summary deserializeSummary(@NotNull StubInputStream inputStream) throws IOException {
    Map<Integer, SymbolicExpression> id2expression = SymbolicExpressionUtil.deserialize(inputStream);
    // An id with no entry in the map gives null; this is how a missing return value comes back, as
    // long as INVALID_ID has no entry.
    SymbolicExpression returnValue = id2expression.get(inputStream.readVarInt());
    int argumentCount = inputStream.readVarInt();
    List<SymbolicExpression> arguments = new ArrayList<>(argumentCount);
    for (int i = 0; i < argumentCount; i++) {
      arguments.add(id2expression.get(inputStream.readVarInt()));
    }
    int yieldCount = inputStream.readVarInt();
    List<SymbolicCall> yields = new ArrayList<>(yieldCount);
    for (int i = 0; i < yieldCount; i++) {
      // The yields were written from SymbolicCall values, so the ids read here are cast back to
      // calls.
      yields.add((SymbolicCall)id2expression.get(inputStream.readVarInt()));
    }
    return new SummaryImpl(returnValue, arguments, yields);
  }
}
