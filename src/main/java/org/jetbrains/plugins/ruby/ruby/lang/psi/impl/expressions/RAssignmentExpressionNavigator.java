/*
 * Provides static helpers that answer whether an element is the target of an assignment. A direct
 * parent assignment whose left side is the element matches at once. Otherwise, if the parent is a
 * list, grouped or `RToArrayValue` container, the ancestors are climbed until a multi-assignment
 * is found or a statement, indexing or argument-list boundary ends the search. The constant helper
 * first lifts a constant to its reference via `RReferenceNavigator`, then reuses the same
 * left-part check.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgumentList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RArrayIndexing;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RGroupedExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RListOfExpressions;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RMultiAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RSelfAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RToArrayValue;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.references.RReferenceNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;

public class RAssignmentExpressionNavigator {
  private RAssignmentExpressionNavigator() {
  }

  // may return RAssignmentExpression or RMultiAssignmentExpression
  @Nullable
  public static RAssignmentExpression getAssignmentByLeftPart(@NotNull PsiElement e) {
    PsiElement parent = e.getParent();
    // A self-assignment is excluded even when the element is its left side; any other assignment
    // qualifies only if the element is exactly its object.
    if (parent instanceof RAssignmentExpression && !(parent instanceof RSelfAssignmentExpression) &&
        ((RAssignmentExpression)parent).getObject() == e) {
      return (RAssignmentExpression)parent;
    }
    // Only these container parents start the upward search; any other parent kind yields null
    // immediately.
    if (parent instanceof RListOfExpressions || parent instanceof RGroupedExpression || parent instanceof RToArrayValue) {
      while (parent != null) {
        PsiElement grandPa = parent.getParent();
        if (grandPa instanceof RMultiAssignmentExpression) {
          // For `a, b = 1, 2`, climbing from `b` reaches the multi-assignment whose object is the
          // left list, so it is returned. Starting from `1` reaches the value list instead, which
          // yields null.
          return ((RAssignmentExpression)grandPa).getObject() == parent ? (RAssignmentExpression)grandPa : null;
        }
        // Reaching a statement block, an indexing or an argument list means the element sits
        // inside code rather than in an assignment target, so the search stops.
        if (grandPa instanceof RCompoundStatement || grandPa instanceof RArrayIndexing || grandPa instanceof RArgumentList) {
          return null;
        }
        parent = grandPa;
      }
    }
    return null;
  }

  @Nullable
  public static RAssignmentExpression getQualifiedConstantAssignment(@NotNull final PsiElement element) {
    if (element instanceof RConstant) {
      // The constant is lifted to the reference returned by `getRRefenceOrTopReference`, and that
      // reference, not the bare constant, is tested as the left side.
      final RExpression ref = RReferenceNavigator.getRRefenceOrTopReference(element);
      if (ref != null) {
        return getAssignmentByLeftPart(ref);
      }
    }
    return null;
  }
}
