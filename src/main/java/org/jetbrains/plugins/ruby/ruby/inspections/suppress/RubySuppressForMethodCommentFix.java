/*
 * Quick fix that suppresses one inspection, by tool id, with a comment on the enclosing Ruby
 * method, keeping any other ids already listed in that comment.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.suppress;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;

class RubySuppressForMethodCommentFix extends AbstractRubySuppressFix {
    RubySuppressForMethodCommentFix(@NotNull String toolId) {
        super(toolId, false);
    }

    @NotNull
    public String getText() {
        return RBundle.message("suppress.inspection.method");
    }

    public PsiElement getContainer(PsiElement context) {
        // The containing method found by RubyPsiUtil is the container the base class uses to place
        // the suppression comment.
        return RubyPsiUtil.getContainingRMethod(context);
    }
}
