/*
 * Flags jump statements used where they have no valid target. A return is checked by walking up
 * through enclosing containers, block calls and lambdas until a method or lambda scope clears it,
 * or until a class or module body causes it to be reported. Break, next and redo are flagged when
 * they have no enclosing loop, and retry when it has no retry context. Each visit method works
 * alone and keeps no state between calls.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.jumpError;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RBreakStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RLoopStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RNextStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RRedoStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RRetryStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RReturnStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RClassObject;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.controlStructures.RLambda;

public class RubyJumpErrorVisitor extends RubyInspectionVisitor {
    /**
     * Command name that marks a block call as a lambda, so that a return inside `lambda { ... }`
     * is treated like one inside an RLambda.
     */
    private static final String LAMBDA_COMMAND = "lambda";

    public RubyJumpErrorVisitor(ProblemsHolder holder) {
        super(holder);
    }

    @Override
    public void visitRReturnStatement(RReturnStatement aReturnStatement) {
        // Only containers, block calls and lambdas are visited; a block call that is neither
        // define_method nor lambda fails every test below, so the walk simply continues past it.
        PsiElement parent = PsiTreeUtil.getParentOfType(aReturnStatement, RContainer.class, RBlockCall.class, RLambda.class);
        while (parent != null) {
            if (parent instanceof RMethod || parent instanceof RLambda) { // Exit, we are inside method/lambda
                return;
            }

            if (RubyPsiUtil.isCallOfType(parent, RubyCallTypes.DEFINE_METHOD_CALL) || RubyPsiUtil.isCallWithCommand(parent, LAMBDA_COMMAND)) { // Exit, we are inside define_method or lambda call
                return;
            }

            // Reached only when no method or lambda scope sits closer, so `class A; def f; return;
            // end; end` is cleared at f while `class A; return; end` is reported.
            if (parent instanceof RClass || parent instanceof RClassObject || parent instanceof RModule) { // return directly inside class or module body
                registerProblem(aReturnStatement, RBundle.message("inspection.jump.error.return.inside.class.or.module"));
                return;
            }

            // If the walk runs out of ancestors without meeting any of these, as for a return at
            // file level, nothing is reported.
            parent = PsiTreeUtil.getParentOfType(parent, RContainer.class, RBlockCall.class, RLambda.class);
        }
    }

    @Override
    public void visitRBreakStatement(RBreakStatement aBreakStatement) {
        // getLoop decides what counts as an enclosing loop; a null result is the only case
        // reported, and next and redo below follow the same rule.
        RLoopStatement loopStatement = aBreakStatement.getLoop();
        if (loopStatement == null) {
            registerProblem(aBreakStatement, RBundle.message("inspection.jump.error.no.loop.for.break"));
        }
    }

    @Override
    public void visitRNextStatement(RNextStatement aNextStatement) {
        RLoopStatement loopStatement = aNextStatement.getLoop();
        if (loopStatement == null) {
            registerProblem(aNextStatement, RBundle.message("inspection.jump.error.no.loop.for.next"));
        }
    }

    @Override
    public void visitRRedoStatement(RRedoStatement aRedoStatement) {
        RLoopStatement loopStatement = aRedoStatement.getLoop();
        if (loopStatement == null) {
            registerProblem(aRedoStatement, RBundle.message("inspection.jump.error.no.loop.for.redo"));
        }
    }

    @Override
    public void visitRRetryStatement(RRetryStatement aRetryStatement) {
        RPsiElement context = aRetryStatement.getRetryContext();
        if (context == null) {
            registerProblem(aRetryStatement, RBundle.message("inspection.jump.error.no.context.for.retry"));
        }
    }
}
