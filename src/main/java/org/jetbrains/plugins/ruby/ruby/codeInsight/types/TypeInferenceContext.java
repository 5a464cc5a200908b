/*
 * Caches and coordinates Ruby type inference for one project. Expression types come from
 * getCachedOrComputeType, which maps a command or right-hand part to its enclosing call or
 * reference and then asks the thread's current TypeComputer. The default computer finds the
 * enclosing control-flow holder and runs doInferControlFlowBasedType, whose results other threads
 * can share through a map of futures. While an analysis runs, the thread's computer is wrapped
 * around that analysis's own getType and restored afterwards. Any PSI change clears both caches,
 * and an optional verbose mode times nested analyses per thread.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.types;

import com.intellij.codeInsight.controlflow.Instruction;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.RecursionManager;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.PsiManagerEx;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.concurrency.FutureResult;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.Stack;
import com.intellij.util.graph.Graph;

import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ControlFlowHolder;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.TypeInferenceResult;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.REmptyType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.methodCall.RCallNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.references.RReferenceNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RReference;

public final class TypeInferenceContext {

  private static final Logger LOG = Logger.getInstance(TypeInferenceContext.class);

  /**
   * Default limit on control-flow graph nodes, used when the registry key is unset.
   */
  private static final int MAX_GRAPH_SIZE = 1000;

  private static final String NONAME_STRING = "(noname)";

  public static TypeInferenceContext getInstance(@NotNull final Project project) {
    return ServiceManager.getService(project, TypeInferenceContext.class);
  }

  public TypeInferenceContext(@NotNull Project project) {
    // Dropping both caches on any PSI change keeps cached types from outliving the trees they were
    // computed on.
    PsiManagerEx.getInstanceEx(project).registerRunnableToRunOnAnyChange(this::clear);
  }

  public void clear() {
    expressionsTypeCache.clear();
    controlFlowBasedTypesCache.clear();
  }

  /**
   * Weak keys let an entry go once its holder is collected, and soft values may be reclaimed under
   * memory pressure, so a missing entry only means the analysis is run again.
   */
  public final ConcurrentMap<ControlFlowHolder, FutureResult<TypeInferenceResult>> controlFlowBasedTypesCache =
    ContainerUtil.createConcurrentWeakKeySoftValueMap();

  public final ConcurrentMap<RExpression, RType> expressionsTypeCache = ContainerUtil.createConcurrentWeakMap();

  @NotNull
  private final TypeComputer myDefaultTypeComputer = TypeInferenceContext.this::getExpressionType;

  @NotNull
  private final ThreadLocal<TypeComputer> myTypeComputer = ThreadLocal.withInitial(() -> myDefaultTypeComputer);

  @NotNull
  private final ThreadLocal<Statistics> myStatistics = new ThreadLocal<>();

  public TypeInferenceResult doInferControlFlowBasedType(@NotNull ControlFlowHolder owner) {

    FutureResult<TypeInferenceResult> newResult = new FutureResult<>();
    // A null return means this thread inserted newResult and owns the computation; otherwise
    // another caller's future is returned.
    final FutureResult<TypeInferenceResult> result = this.controlFlowBasedTypesCache.putIfAbsent(owner, newResult);

    // Briefly wait for a result that another thread may already be computing
    TypeInferenceResult info = null;
    try {
      // If the other future fails or gives no result within 100 ms, this thread falls through and
      // runs the analysis itself.
      info = result != null ? result.get(100, TimeUnit.MILLISECONDS) : null;
    } catch (InterruptedException e) {
      return TypeInferenceResult.EMPTY;
    } catch (ExecutionException | TimeoutException ignored) {}

    if (info != null) return info;

    // Saved so the finally block restores it, which lets nested analyses unwind in order even when
    // one throws.
    final TypeComputer oldGetType = myTypeComputer.get();

    final boolean isStatisticsEnabled = Registry.is("ruby.typeInference.verbose", false);
    if (isStatisticsEnabled) updateStatistics(owner);

    try {

      info = TypeInferenceResult.createTypeInferenceResult(owner);

      // The new computer combines the holder, the previous computer and this analysis's getType,
      // so lookups made during performAnalysis can see the results it has gathered so far.
      updateGetType(info::getType, owner);

      info.performAnalysis();

      // Completing the future releases threads waiting in get.
      newResult.set(info);

      return info;

    } catch (ProcessCanceledException e) {
      // A cancelled analysis is removed so a later call computes it again.
      controlFlowBasedTypesCache.remove(owner);
      throw e;
    }
    finally {
      // Each pop here pairs with the pushes in updateStatistics, and both use the same flag read
      // once above.
      if (isStatisticsEnabled) processStatistic();
      myTypeComputer.set(oldGetType);
    }
  }

  public RType inferControlFlowBasedReturnType(@NotNull RMethod method) {
    return doInferControlFlowBasedType(method).getReturnType();
  }

  public static RType getCachedOrComputeType(@NotNull RExpression expression) {

    if (!expression.isValid()) return REmptyType.INSTANCE;

    expression = getRealExpression(expression);
    TypeInferenceContext self = getInstance(expression.getProject());
    // The computer may itself run an analysis that calls back here for other expressions.
    return self.expressionsTypeCache.computeIfAbsent(expression, key -> self.myTypeComputer.get().computeType(key));
  }

  private void processStatistic() {

    Statistics statistics = myStatistics.get();

    // For example, 6_000_000_000 ns exceeds the 5 s threshold and logs "6000 ms" with the stack of
    // holder names.
    final long time = System.nanoTime() - statistics.getInTime().pop();
    if (time > 5_000_000_000L) {
      LOG.warn("Type inference: " + time / 1000000  + " ms " + statistics.getAnalysisStack().toString());
    }
    statistics.getAnalysisStack().pop();
  }

  private void updateStatistics(@NotNull ControlFlowHolder owner) {

    if (myStatistics.get() == null) myStatistics.set(new Statistics());

    myStatistics.get().getInTime().push(System.nanoTime());
    myStatistics.get().getAnalysisStack().push(getControlFlowHolderName(owner));
  }

  public static String getControlFlowHolderName(@NotNull ControlFlowHolder owner) {

    final PsiFile ownerContainingFile = owner.getContainingFile();
    final VirtualFile file = ownerContainingFile != null ? ownerContainingFile.getVirtualFile() : null;

    if (ownerContainingFile == null) return NONAME_STRING;

    final Document document = PsiDocumentManager.getInstance(owner.getProject()).getDocument(ownerContainingFile);

    if (document == null || file == null) return NONAME_STRING;

    final int startOffset = owner.getTextRange().getStartOffset();
    final int endOffset = owner.getTextRange().getEndOffset();

    // An end offset equal to the text length, as for a holder ending at end of file, also gives
    // the placeholder; otherwise the result looks like "path 3..10" with zero-based line numbers.
    if (0 <= startOffset && startOffset < document.getTextLength()
    &&  0 <= endOffset && endOffset < document.getTextLength())
    {
      return String.format("%s %d..%d", file.getPath(), document.getLineNumber(startOffset),
                                                        document.getLineNumber(endOffset));
    }

    return NONAME_STRING;
  }

  @NotNull
  private RType getExpressionType(@NotNull RExpression expression) {

    final ControlFlowHolder holder = getControlFlowHolder(expression);

    if (holder == null) return REmptyType.INSTANCE;

    // Returns null when this expression is already being computed further up the stack, and that
    // null becomes the empty type.
    final RType rType = RecursionManager.doPreventingRecursion(expression, true,
                                                               () -> doInferControlFlowBasedType(holder).getType(expression));
    return rType == null ? REmptyType.INSTANCE : rType;
  }

  private void updateGetType(@NotNull TypeComputer typeComputer, @NotNull ControlFlowHolder holder) {
    myTypeComputer.set(TypeComputer.createTypeComputerWithContext(holder, myTypeComputer.get(), typeComputer));
  }

  @Nullable
  public static ControlFlowHolder getControlFlowHolder(@NotNull RExpression expression) {
    return PsiTreeUtil.getParentOfType(expression, ControlFlowHolder.class);
  }

  public static boolean isTooBigForTypeInference(@NotNull Graph<Instruction> graph) {
    // With the default limit, a graph of 1001 nodes counts as too big.
    return graph.getNodes().size() > Registry.intValue("ruby.typeInference.max.control.flow.size", MAX_GRAPH_SIZE);
  }

  @NotNull
  private static RExpression getRealExpression(@NotNull RExpression expression) {

    // When the expression is the command of a call, the whole call is used, so it and the call
    // share one cache entry.
    final RCall command = RCallNavigator.getByCommand(expression);
    if (command != null && command.getPsiCommand() == expression) {
      expression = command;
    }

    final RReference reference = RReferenceNavigator.getReferenceByRightPart(expression);
    return reference != null ? reference : expression;
  }

  /**
   * Two parallel stacks, one holding start times and one holding holder names, for the nested
   * analyses on one thread.
   */
  private static class Statistics {
    @NotNull
    private final Stack<Long> myInTime = new Stack<>();
    @NotNull
    private final Stack<String> myAnalysisStack = new Stack<>();

    @NotNull
    public Stack<Long> getInTime() {
      return myInTime;
    }

    @NotNull
    public Stack<String> getAnalysisStack() {
      return myAnalysisStack;
    }
  }
}
