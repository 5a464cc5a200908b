/*
 * Computes the type of one symbolic expression from the types of its direct parts, without
 * recursing by itself. Each part's type is asked of the caller's getType function, which decides
 * how deeper levels are computed and cached. computeType first honours a stated type attribute;
 * otherwise it runs one visit and maps a missing answer to the empty type. typeOf does the same
 * for a null from getType, so the visits always combine real types.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.visitors;

import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.SymbolicExpressionProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.attribute.TypeAttribute;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.BinarySymbolicExpression;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.MergedSymbolicExpression;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.NegationSymbolicExpression;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.PhiSymbolicExpression;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.SymbolicExpression;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.SymbolicExpressionVisitor;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.REmptyType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.serializable.SerializableType;

/**
 * The type of a symbolic expression: a stated type attribute wins; merged and phi expressions
 * take the union of their parts, || and && the union of their operands, a negation the boolean
 * that negating gives. Calls and plain variables have no type of their own here (call types are
 * recorded by the call evaluation), so they give the empty type.
 */
public final class SymbolicTypeInferenceVisitor extends SymbolicExpressionVisitor<RType> {
  @NotNull
  private final Function<? super SymbolicExpression, ? extends RType> myGetType;
  @NotNull
  private final SymbolicExpressionProvider myProvider;

  private SymbolicTypeInferenceVisitor(@NotNull Function<? super SymbolicExpression, ? extends RType> getType,
                                       @NotNull SymbolicExpressionProvider provider) {
    myGetType = getType;
    myProvider = provider;
  }

  /**
   * @param getType the type of a subexpression (usually cached by the caller)
   */
  @NotNull
  public static RType computeType(@NotNull SymbolicExpression expression,
                                  @NotNull Function<? super SymbolicExpression, ? extends RType> getType,
                                  @NotNull SymbolicExpressionProvider provider) {
    // A stated type is stored in serializable form and is turned into a type for the provider's
    // project and invocation point; in that case the visitor does not run at all.
    SerializableType stated = expression.getAttributeValue(TypeAttribute.INSTANCE);
    if (stated != null) {
      return stated.getType(provider.getProject(), provider.getInvocationPoint());
    }
    RType type = expression.accept(new SymbolicTypeInferenceVisitor(getType, provider));
    return type != null ? type : REmptyType.INSTANCE;
  }

  @NotNull
  private RType typeOf(@NotNull SymbolicExpression expression) {
    RType type = myGetType.apply(expression);
    return type != null ? type : REmptyType.INSTANCE;
  }

  @Override
  public RType visitSymbolicExpression(@NotNull SymbolicExpression symbolicExpression) {
    return REmptyType.INSTANCE;
  }

  @Override
  public RType visitMergedSymbolicExpression(@NotNull MergedSymbolicExpression expression) {
    RType result = REmptyType.INSTANCE;
    // Starts from the empty type and unions in each component in turn, so a merge with no
    // components stays empty.
    for (SymbolicExpression component : expression.getComponents()) {
      result = RTypeUtil.union(result, typeOf(component));
    }
    return result;
  }

  @Override
  public RType visitPhiSymbolicExpression(@NotNull PhiSymbolicExpression expression) {
    // The condition's type plays no part; only the two outcomes are joined.
    return RTypeUtil.union(typeOf(expression.getThenSymbolicExpression()), typeOf(expression.getElseSymbolicExpression()));
  }

  @Override
  public RType visitBinarySymbolicExpression(@NotNull BinarySymbolicExpression expression) {
    // The operation kind is not consulted: every binary expression gets the union of its operands'
    // types, so a String left operand and an Integer right operand give String or Integer.
    return RTypeUtil.union(typeOf(expression.getLeftOperand()), typeOf(expression.getRightOperand()));
  }

  @Override
  public RType visitNegationSymbolicExpression(@NotNull NegationSymbolicExpression expression) {
    // The operand is typed through getType like any other part, and its type is then passed to
    // notType together with the provider's project.
    return RTypeUtil.notType(myProvider.getProject(), typeOf(expression.getOperand()));
  }
}
