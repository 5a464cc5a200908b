/*
 * Reports Ruby code that changes an object whose inferred type is frozen. Three callbacks cover
 * three kinds of change: a call whose method name ends in '!', a '<<' or '>>' shift on a string,
 * array or collection operand, and assignment through an index. Each asks getFrozenType whether
 * the changed object is frozen and reports through registerFreezeError with one shared message.
 * The visitor keeps no state between elements.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.frozenString;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.containers.ContainerUtil;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RSymbolType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.collections.RCollectionType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.RFrozenType;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RArrayIndexing;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RBinaryExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RMultiAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions.RAssignmentExpressionNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions.RShiftExpressionImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RDotReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RReference;

class RubyModifiedFrozenObjectVisitor extends RubyInspectionVisitor{

  /**
   * Symbol-type names matched after the frozen mark is stripped; collection types pass without
   * being listed here.
   */
  private final static Set<String> SHIFT_MODIFIABLE_TYPES = ContainerUtil.set("String", "Array");

  RubyModifiedFrozenObjectVisitor(final ProblemsHolder holder) {
    super(holder);
  }

  @Override
  public void visitRDotReference(RDotReference rDotReference) {
    if (isModificationCall(rDotReference)){
      registerFreezeError(rDotReference);
    }
  }

  @Override
  public void visitRBinaryExpression(RBinaryExpression rBinaryExpression) {
    if (!(rBinaryExpression instanceof RShiftExpressionImpl)) return;
    // The operand tested depends on the operator: the left one for '<<' (frozen << x), the right
    // one for '>>' (x >> frozen).
    final IElementType type = rBinaryExpression.getOperationType();
    //'<<' checking
    if ((type == RubyTokenTypes.tLSHFT && isShiftModifiableType(getFrozenType(rBinaryExpression.getLeftOperand())))
      //'>>' checking
        || (type == RubyTokenTypes.tRSHFT && isShiftModifiableType(getFrozenType(rBinaryExpression.getRightOperand())))){
      registerFreezeError(rBinaryExpression);
    }

  }

  @Override
  public void visitRArrayIndexing(RArrayIndexing arrayIndexing) {
    // Non-null only when the indexing is an assignment target, e.g. a[0] = 1; a plain read of a[0]
    // is not reported.
    RAssignmentExpression assignment = RAssignmentExpressionNavigator.getAssignmentByLeftPart(arrayIndexing);
    if (assignment != null && getFrozenType(arrayIndexing.getReceiver()) != null){
      // In a multiple assignment such as a[0], b = 1, 2 only the indexed target is marked, not the
      // whole statement.
      registerFreezeError(assignment instanceof  RMultiAssignmentExpression? arrayIndexing : assignment);
    }
  }

  /**
   * Returns the inferred type, still carrying its frozen mark, or null when the element is missing
   * or its type is unknown or not frozen.
   */
  @Nullable
  private static RType getFrozenType(@Nullable RPsiElement element){
    if (element == null) return null;
    final RType type = RTypeUtil.getExpressionType(element);
    if (type == null) return null;
    if (RFrozenType.isFrozenType(type)) return type;
    return null;
  }

  private static boolean isShiftModifiableType(@Nullable RType type){
    if (type == null) return false;
    // Stripping the frozen mark lets the underlying String, Array or collection type be matched.
    final RType originalType = RFrozenType.cleanFrozenStatus(type);
    return (originalType instanceof RSymbolType && SHIFT_MODIFIABLE_TYPES.contains(((RSymbolType) originalType).getSymbol().getName()))
        || originalType instanceof RCollectionType;
  }

  /**
   * Needs an explicit receiver: s.gsub! on a frozen s counts, while s.gsub or a receiverless gsub!
   * does not.
   */
  private static boolean isModificationCall(@NotNull RReference call){
    final RPsiElement receiver = call.getReceiver();
    if (receiver == null) return false;
    final RPsiElement callValue = call.getValue();
    if (callValue == null) return false;
    return getFrozenType(receiver) != null && callValue.getText().endsWith("!");
  }

  private void registerFreezeError(final PsiElement element){
    registerProblem(element, RBundle.message("inspection.modified.object.problem.name"));
  }
}
