/*
 * Stores local variables' symbolic values in a name-keyed map and fills an unknown name on its
 * first read from the provider's entry-point value. copy and join each return a new instance over
 * a new map and leave the source memories unchanged. join also records each variable whose two
 * values differed and were merged. That record exists only on join results and is dropped by copy
 * and by clearMergedSymbolicExpressionsInfo.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution;

import com.google.common.collect.Sets;

import gnu.trove.THashMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.IntStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.SymbolicExpression;

public final class MutableLocalMemoryImpl implements MutableLocalMemory {

  @NotNull
  private final SymbolicExpressionProvider mySymbolicExpressionProvider;

  @NotNull
  private Map<String, SymbolicExpression> myLocalVariables = new THashMap<>();

  /**
   * Null means no merge was recorded; only instances produced by join set it.
   */
  @Nullable
  private List<MergedSymbolicExpressionInfo> myMergedSymbolicExpressionsInfo = null;

  public MutableLocalMemoryImpl(@NotNull SymbolicExpressionProvider symbolicExpressionProvider) {
    mySymbolicExpressionProvider = symbolicExpressionProvider;
  }

  private MutableLocalMemoryImpl(@NotNull SymbolicExpressionProvider symbolicExpressionProvider,
                                 @NotNull Map<String, SymbolicExpression> localVariables,
                                 @Nullable List<MergedSymbolicExpressionInfo> mergedSymbolicExpressionsInfo) {
    mySymbolicExpressionProvider = symbolicExpressionProvider;

    // Copies the entries into a new map; the SymbolicExpression objects themselves are shared with
    // the source.
    myLocalVariables = new ConcurrentHashMap<>(localVariables);
    myMergedSymbolicExpressionsInfo = mergedSymbolicExpressionsInfo;
  }

  @Override
  @NotNull
  public SymbolicExpression readLocalValue(@NotNull String localVariableName) {
    final SymbolicExpression symbolicExpression = myLocalVariables.get(localVariableName);
    if (symbolicExpression != null) return symbolicExpression;

    // Caching the entry-point value means repeated reads of an unwritten name return the same
    // expression, and later tryReadLocalValue calls see it.
    final SymbolicExpression symbolicInput = mySymbolicExpressionProvider.readAtEntryPoint(localVariableName);
    myLocalVariables.put(localVariableName, symbolicInput);
    return symbolicInput;
  }

  @Override
  @Nullable
  public SymbolicExpression tryReadLocalValue(@NotNull String localVariableName) {
    // Unlike readLocalValue, this neither consults the provider nor stores anything, so a missing
    // name gives null.
    return myLocalVariables.get(localVariableName);
  }

  @Override
  public void writeLocalValue(@NotNull String name, @NotNull SymbolicExpression value) {
    myLocalVariables.put(name, value);
  }

  @Override
  public void clearNumberedParameters() {
    // removes the numbered block parameters "@1" .. "@10"
    IntStream.iterate(1, integer -> integer + 1).limit(10L).mapToObj(integer -> "@" + integer)
      .forEach(myLocalVariables::remove);
  }

  @Override
  @NotNull
  public MutableLocalMemory copy() {
    // The merge record is not carried over, so a copy reports an empty merge list.
    return new MutableLocalMemoryImpl(mySymbolicExpressionProvider, myLocalVariables, null);
  }

  @Override
  @NotNull
  public MutableLocalMemory join(@NotNull MutableLocalMemory anotherMemory) {
    // Only the concrete map of another MutableLocalMemoryImpl can be read; the check runs only
    // when assertions are enabled.
    assert anotherMemory instanceof MutableLocalMemoryImpl;
    final Map<String, SymbolicExpression> jointMemory = new THashMap<>();
    final List<MergedSymbolicExpressionInfo> mergedSymbolicExpressionList = new ArrayList<>();

    final Map<String, SymbolicExpression> anotherLocalVariables = ((MutableLocalMemoryImpl)anotherMemory).myLocalVariables;

    for (var iterator = Sets.union(myLocalVariables.keySet(), anotherLocalVariables.keySet()).iterator(); iterator.hasNext(); ) {
      final String key = iterator.next();
      final SymbolicExpression myValue = myLocalVariables.get(key);
      final SymbolicExpression anotherValue = anotherLocalVariables.get(key);
      // Example: mine {x=A, y=B}, other {x=A, y=C, z=D}. x stays A and z takes D from the one side
      // that has it, while y becomes merge(B, C) and adds one merge record.
      if (Objects.equals(myValue, anotherValue)) {
        jointMemory.put(key, myValue);
      }
      else {
        if (myValue == null) {
          jointMemory.put(key, anotherValue);
        }
        else if (anotherValue == null) {
          jointMemory.put(key, myValue);
        }
        else {
          // Only a name bound on both sides to unequal values produces a merged expression and a
          // record.
          SymbolicExpression expression = mySymbolicExpressionProvider.createMergedSymbolicExpression(myValue, anotherValue);
          jointMemory.put(key, expression);
          mergedSymbolicExpressionList.add(new MergedSymbolicExpressionInfo(myValue, anotherValue, expression));
        }
      }
    }
    return new MutableLocalMemoryImpl(mySymbolicExpressionProvider, jointMemory, mergedSymbolicExpressionList);
  }

  @NotNull
  public List<MergedSymbolicExpressionInfo> getMergedSymbolicExpressionsInfo() {
    // Returns the stored list itself, or an empty list for fresh, copied or cleared memories.
    return myMergedSymbolicExpressionsInfo == null ? Collections.emptyList() : myMergedSymbolicExpressionsInfo;
  }

  public void clearMergedSymbolicExpressionsInfo() {
    myMergedSymbolicExpressionsInfo = null;
  }
}
