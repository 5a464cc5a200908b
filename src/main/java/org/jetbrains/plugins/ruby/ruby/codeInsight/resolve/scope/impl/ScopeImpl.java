/*
 * Works out which local variables reach each point of a scope holder's control flow, using a
 * reaching-definitions analysis that caches one DFAMap of ScopeVariable per instruction. The work
 * runs lazily on the first query, as two passes over the instructions in index order. The first
 * pass joins only forward predecessors; the second also joins back edges and revisits only
 * instructions whose inputs may have changed. Code blocks inside the flow are analysed inline,
 * with the enclosing state as their entry, and that outer run fills their caches. Implicit
 * declarations are gathered separately by ImplicitDeclarationVisitor and cached as well.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.impl;

import com.intellij.codeInsight.controlflow.Instruction;
import com.intellij.codeInsight.dataflow.Semilattice;
import com.intellij.codeInsight.dataflow.map.DFAMap;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.RControlFlow;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.Scope;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeHolder;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeVariable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.dataFlow.reachingDefs.RReachingDefsDfaInstance;
import org.jetbrains.plugins.ruby.ruby.lang.psi.dataFlow.reachingDefs.RReachingDefsSemilattice;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RCodeBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.controlStructures.RLambda;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;

public class ScopeImpl implements Scope {
  /**
   * Shared empty entry state; traverse copies it into a new DFAMap rather than changing it.
   */
  public static final DFAMap<ScopeVariable> EMPTY_SCOPE = new DFAMap<>();

  private final ScopeHolder myHolder;
  private final RControlFlow myFlow;
  /**
   * Second-pass result indexed by instruction number. It stays null until computed, which is the
   * test every query relies on.
   */
  private List<DFAMap<ScopeVariable>> myCachedScopeVariables = null;
  /**
   * Filled from ImplicitDeclarationVisitor on the first implicit-variable query.
   */
  private Map<RPsiElement, Map<String, RIdentifier>> myCachedImplicitDeclarations;

  private static final Logger LOG = Logger.getInstance(ScopeImpl.class);

  /**
   * Per-instruction states from the first pass; the second pass starts from a copy of this list.
   */
  private List<DFAMap<ScopeVariable>> myFirstTraverseResult = null;
  /**
   * Per-instruction flags shared by both passes. True marks an instruction that the second pass
   * skips unless a predecessor's state changes.
   */
  private boolean[] myToSkip = null;

  public ScopeImpl(ScopeHolder holder) {
    myHolder = holder;
    myFlow = myHolder.getControlFlow();
  }

  /**
   * An anchor that has no instruction in this flow gives an empty collection instead of an index
   * lookup.
   */
  @Override
  @NotNull
  public Collection<ScopeVariable> getDeclaredVariables(@NotNull final PsiElement anchorElement) {
    computeScopeVariables();
    final Integer i = elementToInstructionNum(anchorElement);
    return i == null ? Collections.emptyList() : myCachedScopeVariables.get(i).values();
  }

  /**
   * The state after the last instruction holds every variable that reaches the end of the holder.
   */
  @Override
  @NotNull
  public Map<String, ScopeVariable> getAllDeclaredVariables() {
    computeScopeVariables();
    return myCachedScopeVariables.get(myFlow.getInstructions().length - 1).toMap();
  }

  @Override
  @Nullable
  public ScopeVariable getDeclaredVariable(@NotNull final PsiElement anchorElement, @NotNull final String name) {
    computeScopeVariables();
    final Integer i = elementToInstructionNum(anchorElement);
    return i == null ? null : myCachedScopeVariables.get(i).get(name);
  }

  /**
   * An instruction from another flow can carry the same number, so the element stored at that
   * number must match before its state is used; otherwise the result is null.
   */
  @Override
  @Nullable
  public ScopeVariable getDeclaredVariable(@NotNull final Instruction anchorInstruction, @NotNull final String name) {
    computeScopeVariables();
    final int instructionNum = anchorInstruction.num();
    final Instruction[] instructions = myFlow.getInstructions();
    return instructions[instructionNum].getElement() != anchorInstruction.getElement() ? null : myCachedScopeVariables.get(instructionNum).get(name);
  }

  @Nullable
  private Integer elementToInstructionNum(@NotNull final PsiElement element) {
    final Instruction i = myFlow.getInstructionByElement(element);
    return i == null ? null : i.num();
  }

  /**
   * For a code block, the enclosing container's scope is computed first. The block computes on its
   * own only if that run left this cache null.
   */
  @NotNull
  public List<DFAMap<ScopeVariable>> computeScopeVariables() {
    if (myHolder instanceof RCodeBlock) {
      final RContainer container = myHolder.getParentContainer();
      Objects.requireNonNull(container, "element should have a parent container");
      final ScopeImpl scopeHolder = (ScopeImpl) container.getScope();
      // the outer scope's traversal also traverses this code block's scope
      scopeHolder.computeScopesIfAbsent();
      if (myCachedScopeVariables == null) {
        computeScopesIfAbsent();
      }
    } else {
      computeScopesIfAbsent();
    }
    return myCachedScopeVariables;
  }

  /**
   * The declaration must also come before the anchor, so for a use of x ahead of x = 1 the result
   * is null.
   */
  @Override
  public RIdentifier getImplicitLocalVariable(@NotNull PsiElement anchorElement, @NotNull String name) {
    if (myCachedImplicitDeclarations == null) {
      myCachedImplicitDeclarations = computeImplicitDeclarations();
    }
    final RIdentifier identifier = ScopeUtil.getImplicitDeclaration(myHolder, myCachedImplicitDeclarations, anchorElement, name);
    return identifier != null && RubyPsiUtil.isBefore(identifier, anchorElement) ? identifier : null;
  }

  @Override
  public List<RIdentifier> getImplicitLocalVariables(@NotNull PsiElement scope) {
    if (myCachedImplicitDeclarations == null) {
      myCachedImplicitDeclarations = computeImplicitDeclarations();
    }

    // Only the exact element the visitor used as a key matches; any other element gives an empty
    // list.
    final Map<String, RIdentifier> map = myCachedImplicitDeclarations.get(scope);
    return map == null ? Collections.emptyList() : new ArrayList<>(map.values());
  }

  private Map<RPsiElement, Map<String, RIdentifier>> computeImplicitDeclarations() {
    final ImplicitDeclarationVisitor visitor = new ImplicitDeclarationVisitor(myHolder);
    // Only the holder's children are visited, not the holder element itself.
    myHolder.acceptChildren(visitor);
    return visitor.getDeclarationsMap();
  }

  @Override
  public Map<String, ScopeVariable> getOuterScopeVariables() {
    final List<DFAMap<ScopeVariable>> scopeVariables = computeScopeVariables();
    if (scopeVariables.isEmpty()) {
      return Collections.emptyMap();
    } else {
      // Entry 0 is the state recorded at the flow's first instruction.
      return scopeVariables.get(0).toMap();
    }
  }

  /**
   * Synchronized on this scope. The second pass reads myFirstTraverseResult and myToSkip from the
   * first, so the two calls must stay in this order.
   */
  private synchronized void computeScopesIfAbsent() {
    if (myCachedScopeVariables == null) {
      // the first pass ignores back edges, the second one propagates changes along them
      traverse(EMPTY_SCOPE, new RReachingDefsSemilattice(), false);
      traverse(EMPTY_SCOPE, new RReachingDefsSemilattice(), true);
    }
  }

  /**
   * Runs one pass from the given entry state and returns the state after the last instruction.
   * Each instruction joins its predecessors' recorded states. It then applies the
   * reaching-definitions transfer or, for a code block, traverses the block's scope with the
   * current state and merges the outcome. The first pass appends one state per instruction; the
   * second updates a copy of the first pass's list.
   */
  @NotNull
  private DFAMap<ScopeVariable> traverse(final DFAMap<ScopeVariable> initial, final Semilattice<DFAMap<ScopeVariable>> semilattice, boolean secondTraverse) {
    DFAMap<ScopeVariable> currentScope = new DFAMap<>(initial);
    Instruction[] instructions = myFlow.getInstructions();
    final int length = instructions.length;

    List<DFAMap<ScopeVariable>> prevInfo;
    List<DFAMap<ScopeVariable>> info;
    boolean[] toSkip;

    if (secondTraverse) {
      prevInfo = myCachedScopeVariables;
      info = new ArrayList<>(myFirstTraverseResult);
      toSkip = myToSkip;

      // An entry state that differs from the first pass's state at instruction 0 forces
      // instruction 0 to be recomputed.
      if (!semilattice.eq(currentScope, info.get(0))) {
        toSkip[0] = false;
      }
    } else {
      prevInfo = myFirstTraverseResult;
      info = new ArrayList<>(length);
      toSkip = new boolean[length];
    }

    // If this scope was already traversed from an equal entry state, its stored final state is
    // reused, so a code block reached again with the same outer state returns at once.
    if (prevInfo != null && !prevInfo.isEmpty() && semilattice.eq(prevInfo.get(0), currentScope)) {
      return prevInfo.get(length - 1);
    }

    for (int i = 0; i < length; i++) {
      ProgressManager.checkCanceled();
      // A skipped instruction keeps its earlier state and leaves currentScope unchanged.
      if (toSkip[i]) {
        continue;
      }
      final Instruction instruction = instructions[i];
      final RPsiElement element = (RPsiElement) instruction.getElement();
      DFAMap<ScopeVariable> newScope = join(instruction, info, semilattice, secondTraverse, toSkip);
      // Null means the instruction has no predecessors, so the running state carries over from the
      // previous index.
      if (newScope != null) {
        currentScope = newScope;
      }
      if (element instanceof RCodeBlock) {
        final ScopeImpl scope = (ScopeImpl) ((RCodeBlock) element).getScope();
        // The nested scope stores its own per-instruction results while doing this.
        final DFAMap<ScopeVariable> innerChanges = scope.traverse(currentScope, semilattice, secondTraverse);
        newScope = getNewDeclarationsFromCodeBlock(currentScope, (RCodeBlock) element, innerChanges);
        currentScope = newScope;
      } else {
        currentScope = RReachingDefsDfaInstance.processInstruction(currentScope, instruction, element);
      }
      if (secondTraverse) {
        boolean changed = !semilattice.eq(info.get(i), currentScope);
        // A changed state unmarks every successor, so each successor is recomputed when the loop
        // reaches its index.
        if (changed) {
          info.set(i, currentScope);
          for (Instruction succ : instruction.allSucc()) {
            toSkip[succ.num()] = false;
          }
        }
      } else {
        info.add(currentScope);
      }
    }

    if (secondTraverse) {
      myCachedScopeVariables = info;
    } else {
      myFirstTraverseResult = info;
    }
    // The flags are kept for the second pass and for later runs.
    myToSkip = toSkip;

    return info.get(length - 1);
  }

  /**
   * Builds the enclosing state after a code block. Each outer variable is kept unless its scope
   * equals the block's lambda, or null when the block's parent is not a lambda. A variable that
   * the block's final state holds as the same variable gets the union of outer and inner
   * declarations. Names found only inside the block are not carried out, because the loop goes
   * over outer variables only.
   */
  @NotNull
  private static DFAMap<ScopeVariable> getNewDeclarationsFromCodeBlock(@NotNull DFAMap<ScopeVariable> currentScope, @NotNull RCodeBlock element, @NotNull DFAMap<ScopeVariable> innerChanges) {
    DFAMap<ScopeVariable> newScope;
    PsiElement innerScope = element.getParent();
    if (!(innerScope instanceof RLambda)) {
      innerScope = null;
    }
    newScope = new DFAMap<>();
    for (ScopeVariable scopeVariable : currentScope.values()) {
      String name = scopeVariable.getName();
      ScopeVariable innerVariable = innerChanges.get(name);
      if (scopeVariable.getScope() == innerScope) {
        continue;
      }
      if (scopeVariable.isSame(innerVariable)) {
        final Collection<RPsiElement> declarations = new HashSet<>(scopeVariable.getDeclarations());
        declarations.addAll(innerVariable.getDeclarations());
        scopeVariable = new ScopeVariableImpl(name,
            scopeVariable.getType() == Type.METHOD_PARAMETER,
            scopeVariable.getScope(),
            declarations,
            scopeVariable.getFirstDeclaration(),
            true,
            false);
      }
      newScope.put(name, scopeVariable);
    }
    return newScope;
  }

  /**
   * Joins the recorded states of an instruction's predecessors and sets its skip flag. In the
   * first pass, a predecessor whose index is not below this one counts as a back edge and is left
   * out; unreachable predecessors are left out in both passes. Example: a loop head 3 with
   * predecessors 2 and 5 joins only info[2] in pass one and stays unmarked, so pass two joins
   * info[2] and info[5].
   */
  @Nullable
  private <E> E join(@NotNull final Instruction instruction,
                     @NotNull final List<E> info,
                     @NotNull final Semilattice<E> semilattice,
                     final boolean addBackEdges,
                     final boolean[] toSkip) {
    final Iterable<? extends Instruction> prev = instruction.allPred();
    ArrayList<E> prevInfos = new ArrayList<>();

    int instructionNum = instruction.num();
    boolean haveBackEdges = instruction.getElement() instanceof RCodeBlock;

    // With no predecessors, the instruction is marked skipped and the caller keeps its running
    // state.
    if (!prev.iterator().hasNext()) {
      toSkip[instructionNum] = true;
      return null;
    }

    // In the second pass, a code block also joins its own previously recorded state.
    if (addBackEdges && haveBackEdges) {
      prevInfos.add(info.get(instructionNum));
    }

    for (Instruction i : prev) {
      if (!addBackEdges && i.num() >= instructionNum || !myFlow.isReachable(i)) {
        haveBackEdges = true;
        continue;
      }
      prevInfos.add(info.get(i.num()));
    }

    // An instruction that left out no predecessor and is not a code block is marked skippable.
    toSkip[instructionNum] = !haveBackEdges;

    return semilattice.join(prevInfos);
  }
}
