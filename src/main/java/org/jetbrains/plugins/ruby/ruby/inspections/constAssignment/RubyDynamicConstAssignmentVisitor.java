/*
 * Reports assignments to constants made inside a method body. getQualifiedElementFor widens a
 * constant to its enclosing A::B or ::B reference where one applies. getContainingAssignmentFor
 * then looks for a plain or self-assignment whose left part is that element. A found assignment is
 * reported as a whole, except self-assignments to a qualified constant, which are skipped.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.constAssignment;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RSelfAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions.RAssignmentExpressionNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions.RSelfAssignmentExpressionNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RColonReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RTopConstReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;

public class RubyDynamicConstAssignmentVisitor extends RubyInspectionVisitor {

    public RubyDynamicConstAssignmentVisitor(@NotNull ProblemsHolder holder) {
        super(holder);
    }

    @Override
    public void visitRConstant(RConstant rConstant) {
        // Constants whose parent container is not a method, such as ones at class or file level,
        // are never checked.
        if (!(rConstant.getParentContainer() instanceof RMethod)) {
            return;
        }
        RAssignmentExpression assignmentExpression = getContainingAssignmentFor(rConstant);
        if (assignmentExpression != null) {
            // A self-assignment to a bare X inside a method is reported, one to A::X is skipped,
            // and a plain A::X = 1 is still reported.
            if (assignmentExpression instanceof RSelfAssignmentExpression &&
                getQualifiedElementFor(rConstant) != rConstant) {
                return;
            }
            registerProblem(assignmentExpression,
                    RBundle.message("inspection.dynamic.constant.assignment"));
        }
    }

    @Nullable
    public static RAssignmentExpression getContainingAssignmentFor(@NotNull RConstant rConstant) {
        // The left part is matched against the widened element, so in A::B = 1 the constant B is
        // found through its parent reference.
        PsiElement statement = getQualifiedElementFor(rConstant);
        RAssignmentExpression assignmentExpression =
            RAssignmentExpressionNavigator.getAssignmentByLeftPart(statement);
        if (assignmentExpression != null) {
            return assignmentExpression;
        }

        RSelfAssignmentExpression selfAssignmentExpression =
            RSelfAssignmentExpressionNavigator.getSelfAssignmentByLeftPart(statement);
        // Plain assignments are tried first; null means the element is the left part of neither
        // kind.
        return selfAssignmentExpression != null ? selfAssignmentExpression : null;
    }

    // Returns the enclosing qualified reference (A::B or ::B) when the constant is its last part
    @NotNull
    public static PsiElement getQualifiedElementFor(@NotNull RConstant rConstant) {
        PsiElement parent = rConstant.getParent();
        // Because && binds tighter than ||, the value check applies only to RColonReference, and
        // any RTopConstReference parent is returned as is; the A in A::B is not the value, so it
        // stays unwidened.
        return (parent instanceof RColonReference &&
            ((RColonReference)parent).getValue() == rConstant ||
            parent instanceof RTopConstReference) ? parent : rConstant;
    }
}
