/*
 * Quick fix that suppresses one inspection, by tool id, for a single enclosing statement, keeping
 * other ids already in the comment.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.suppress;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;

public class RubySuppressForStatementCommentFix extends AbstractRubySuppressFix {
    public RubySuppressForStatementCommentFix(String toolId) {
        super(toolId, false);
    }

    @NotNull
    public String getText() {
        return RBundle.message("suppress.inspection.statement");
    }

    public PsiElement getContainer(PsiElement context) {
        // The statement that receives the comment is chosen by RubySuppressionUtil, the same
        // utility the suppressor uses to decide whether an element is suppressed.
        return RubySuppressionUtil.findEnclosingSuppressibleStatement(context);
    }
}
