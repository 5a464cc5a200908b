/*
 * Symbolic execution state made of local memory plus one analysis component per concrete class.
 * The components are kept in insertion order, so fun steps them in the order they were added. copy
 * and join build new contexts; join also lets each new component handle the expressions that the
 * memory merged.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution;

import com.intellij.codeInsight.controlflow.Instruction;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public final class SymbolicExecutionContextImpl implements SymbolicExecutionContext {

  private final MutableLocalMemory myMemoryGraph;
  /**
   * Keyed by runtime class, so a second component of the same class replaces the first, and
   * getComponent needs the exact class.
   */
  private final Map<Class<? extends SymbolicContextComponent>, SymbolicContextComponent> myComponentClassMap;

  public SymbolicExecutionContextImpl(@NotNull final MutableLocalMemory memoryGraph) {
    myMemoryGraph = memoryGraph;
    myComponentClassMap = new LinkedHashMap<>();
  }

  public SymbolicExecutionContextImpl(@NotNull final MutableLocalMemory memoryGraph, @NotNull final List<? extends SymbolicContextComponent> contextComponents) {
    this(memoryGraph);
    for (final SymbolicContextComponent component : contextComponents) {
      myComponentClassMap.put(component.getClass(), component);
    }
  }

  @Override
  public final MutableLocalMemory getLocalMemory() {
    return myMemoryGraph;
  }

  @Override
  public SymbolicExecutionContext copy() {
    final SymbolicExecutionContextImpl context = new SymbolicExecutionContextImpl(myMemoryGraph.copy());
    myComponentClassMap.values().forEach(it -> {
      final SymbolicContextComponent component = it.copy();
      context.myComponentClassMap.put(component.getClass(), component);
    });
    return context;
  }

  @Override
  public SymbolicExecutionContext join(@NotNull final SymbolicExecutionContext another) {
    // The cast expects the memory join to return a MutableLocalMemoryImpl, whose merged-expression
    // list is read below.
    final MutableLocalMemoryImpl localMemory = (MutableLocalMemoryImpl)myMemoryGraph.join(another.getLocalMemory());
    final SymbolicExecutionContextImpl context = new SymbolicExecutionContextImpl(localMemory);
    // All components are joined before merged-expression info is applied, and each joined
    // component receives the matching pre-join components from both sides.
    myComponentClassMap.forEach((key, value) -> {
      final SymbolicContextComponent component = value.join(another.getComponent(key));
      context.myComponentClassMap.put(component.getClass(), component);
    });
    final List<MergedSymbolicExpressionInfo> mergedSymbolicExpressionInfoCollection = localMemory.getMergedSymbolicExpressionsInfo();
    context.myComponentClassMap.forEach((key, value) -> {
      value.processNewMergedSymbolicExpressions(getComponent(key), another.getComponent(key), mergedSymbolicExpressionInfoCollection);
    });
    // The list is cleared after every component has used it, so the same merged expressions are
    // not handled again by a later join.
    localMemory.clearMergedSymbolicExpressionsInfo();
    return context;
  }

  @Override
  public void fun(@NotNull final Instruction instruction, @NotNull final SymbolicExpressionProvider provider) {
    // Every component gets the same context, provider and instruction.
    myComponentClassMap.values().forEach(it -> it.fun(this, provider, instruction));
  }

  @Override
  public <T extends SymbolicContextComponent> T getComponent(final Class<T> aClass) {
    // Unchecked cast; returns null when no component of exactly that class is present.
    return (T)myComponentClassMap.get(aClass);
  }
}
