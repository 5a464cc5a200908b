/*
 * Visitor that reports calls whose argument list has no first element. It highlights only the
 * method name: a bare identifier or fid callee itself, or the last child of a dot reference. Each
 * report carries a RemoveRedundantParenthesesFix.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.parentheses.afterMethodCall;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RListOfExpressions;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RDotReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RFid;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;

public class RubyParenthesesAfterMethodCallVisitor extends RubyInspectionVisitor {
    public RubyParenthesesAfterMethodCallVisitor(@NotNull ProblemsHolder holder) {
        super(holder);
    }

    @Override
    public void visitRCall(RCall rCall) {
        RListOfExpressions arguments = rCall.getCallArguments();
        // Any argument makes the parentheses necessary, so the call is skipped.
        if (arguments.getFirstElement() != null) {
            return;
        }
        PsiElement firstChild = rCall.getFirstChild();
        if (firstChild == null) {
            return;
        }
        if (firstChild instanceof RIdentifier || firstChild instanceof RFid) {
            registerProblem(firstChild);
        } else if (firstChild instanceof RDotReference) {
            // For a receiver call such as obj.foo() the last child of the dot reference is taken
            // as the name; callees of any other kind are not reported.
            PsiElement identifier = firstChild.getLastChild();
            registerProblem(identifier);
        }
    }

    /**
     * Wraps each report with the shared message and a fresh fix instance.
     */
    private void registerProblem(@NotNull PsiElement expression) {
        registerProblem(expression, RBundle.message("inspection.parentheses.after.method.call"),
                new RemoveRedundantParenthesesFix());
    }

}
