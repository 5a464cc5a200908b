/*
 * Rebuilds one symbolic expression inside another SymbolicExpressionProvider. migrate wraps a
 * migration map and the new provider in a visitor, and the expression's accept dispatches to the
 * matching visit method. Each method creates an expression of the same kind through the new
 * provider and copies attributes from the source. Operands are taken from the map instead of being
 * visited, so they must already have migrated entries. Map.get yields null for any operand without
 * an entry, and that null is handed to the provider.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.visitors;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.SymbolicExpressionProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.BinarySymbolicExpression;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.LocalSymbolicVariable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.MergedSymbolicExpression;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.NegationSymbolicExpression;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.PhiSymbolicExpression;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.SymbolicCall;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.SymbolicExpression;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.SymbolicExpressionBase;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.SymbolicExpressionVisitor;

public class MigrationVisitor extends SymbolicExpressionVisitor<SymbolicExpression> {
  /**
   * Keys are source expressions and values are their counterparts in the new provider; this class
   * only reads the map and never adds to it.
   */
  private final Map<SymbolicExpression, SymbolicExpression> myMigrationMap;
  private final SymbolicExpressionProvider myNewProvider;

  private MigrationVisitor(Map<SymbolicExpression, SymbolicExpression> migrationMap,
                           SymbolicExpressionProvider newProvider) {
    myMigrationMap = migrationMap;
    myNewProvider = newProvider;
  }

  /**
   * Fallback for every expression kind without an override below, so migrating any other kind
   * fails with IllegalArgumentException.
   */
  @Override
  public SymbolicExpression visitSymbolicExpression(@NotNull SymbolicExpression symbolicExpression) {
    throw new IllegalArgumentException(symbolicExpression + " is not supported");
  }

  /**
   * A mapped variable is returned as it is, without copying attributes. An unmapped one becomes a
   * fresh variable that takes the source's attributes. That fresh variable is not stored in the
   * map, so migrating the same unmapped variable twice yields two distinct variables.
   */
  @Override
  public SymbolicExpression visitLocalSymbolicExpression(@NotNull LocalSymbolicVariable localSymbolicVariable) {
    SymbolicExpression migration = myMigrationMap.get(localSymbolicVariable);
    if (migration == null) {
      migration = myNewProvider.createSymbolicVariable();
      copyAttributes(migration, localSymbolicVariable);
    }
    return migration;
  }

  @Override
  public SymbolicExpression visitNegationSymbolicExpression(@NotNull NegationSymbolicExpression negationSymbolicExpression) {
    // The operand is looked up, not visited. An operand with no map entry reaches the provider as
    // null.
    SymbolicExpression migration = myNewProvider.createNegationSymbolicExpression(myMigrationMap.get(negationSymbolicExpression.getOperand()));
    copyAttributes(migration, negationSymbolicExpression);

    return migration;
  }

  @Override
  public SymbolicExpression visitBinarySymbolicExpression(@NotNull BinarySymbolicExpression binarySymbolicExpression) {
    // Both operands come from the map, and the operation kind is carried over unchanged.
    SymbolicExpression migration = myNewProvider.createBinarySymbolicExpression(myMigrationMap.get(binarySymbolicExpression.getLeftOperand()),
                                                                                myMigrationMap.get(binarySymbolicExpression.getRightOperand()),
                                                                                binarySymbolicExpression.getOperationKind());
    copyAttributes(migration, binarySymbolicExpression);

    return migration;
  }

  @Override
  public SymbolicExpression visitSymbolicCall(@NotNull SymbolicCall symbolicCall) {
    // Each argument keeps its type and key name; only its expression is replaced by its mapped
    // counterpart, in the original order.
    List<SymbolicCall.SymbolicArgumentInfo> list =
      symbolicCall.getArguments().stream()
                  .map(it -> new SymbolicCall.SymbolicArgumentInfo(it.getType(), it.getKeyName(),
                                                                   myMigrationMap.get(it.getExpression())))
                  .collect(Collectors.toList());
    // A call without a receiver stays receiverless, and a receiver is looked up in the map. The
    // name and the constant and block-given flags are copied unchanged.
    SymbolicCall migration =
      myNewProvider.createSymbolicCall(list,
                                       symbolicCall.getName(),
                                       symbolicCall.getReceiver() == null ? null : myMigrationMap.get(symbolicCall.getReceiver()),
                                       symbolicCall.isConstant(), symbolicCall.isBlockGiven());
    copyAttributes(migration, symbolicCall);
    return migration;
  }

  @Override
  public SymbolicExpression visitMergedSymbolicExpression(@NotNull MergedSymbolicExpression mergedSymbolicExpression) {
    // Components are mapped one by one and keep their order.
    SymbolicExpression migration =
      myNewProvider.createMergedSymbolicExpression(mergedSymbolicExpression.getComponents().stream().map(myMigrationMap::get).collect(
        Collectors.toList()));
    copyAttributes(migration, mergedSymbolicExpression);
    return migration;
  }

  @Override
  public @Nullable SymbolicExpression visitPhiSymbolicExpression(@NotNull PhiSymbolicExpression phiSymbolicExpression) {
    // The condition is resolved immediately. The then and else branches are looked up only when
    // the provider calls the suppliers, so the map is read at that later time.
    SymbolicExpression migration =
      myNewProvider.createPhiSymbolicExpression(myMigrationMap.get(phiSymbolicExpression.getCondition()),
                                                () -> myMigrationMap.get(phiSymbolicExpression.getThenSymbolicExpression()),
                                                () -> myMigrationMap.get(phiSymbolicExpression.getElseSymbolicExpression()));
    copyAttributes(migration, phiSymbolicExpression);
    return migration;
  }

  /**
   * Migrates symbolic expression to newProvider using migration map
   */
  @NotNull
  public static SymbolicExpression migrate(@NotNull SymbolicExpression calleeSymbolicExpression,
                                           @NotNull Map<SymbolicExpression, SymbolicExpression> migrationMap,
                                           @NotNull SymbolicExpressionProvider newProvider) {
    // A fresh visitor per call, holding only the map and the provider.
    MigrationVisitor migrationVisitor = new MigrationVisitor(migrationMap, newProvider);
    return calleeSymbolicExpression.accept(migrationVisitor);
  }

  /**
   * Copies only when both target and source are SymbolicExpressionBase; for any other
   * implementation nothing is copied.
   */
  private static void copyAttributes(@NotNull SymbolicExpression symbolicExpression,
                                     @NotNull SymbolicExpression calleeSymbolicExpression) {
    if (symbolicExpression instanceof SymbolicExpressionBase && calleeSymbolicExpression instanceof SymbolicExpressionBase) {
      SymbolicExpressionBase symbolicExpressionBase = (SymbolicExpressionBase)symbolicExpression;
      symbolicExpressionBase.copyAttributes((SymbolicExpressionBase)calleeSymbolicExpression);
    }
  }
}
