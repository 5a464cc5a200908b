/*
 * Quick fix for the empty-parentheses inspection: it climbs from the highlighted name to the
 * enclosing RCall and replaces that whole call with the call's first child, so the trailing
 * parentheses are dropped.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.parentheses.afterMethodCall;

import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.inspections.fixes.RubyFix;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

public class RemoveRedundantParenthesesFix extends RubyFix {

    @Override
    protected void doFix(@NotNull Project project, @NotNull ProblemDescriptor element) throws IncorrectOperationException {
        PsiElement call = element.getPsiElement();
        // The highlighted element is the method name or a dot reference's last child, so the
        // nearest enclosing RCall is the call to rewrite.
        call = PsiTreeUtil.getParentOfType(call, RCall.class);
        assert (call != null);
        call.replace(call.getFirstChild());
    }

    @NotNull
    public String getFamilyName() {
        return RBundle.message("inspection.parentheses.after.method.call.fix");
    }
}
