/*
 * Quick fix that suppresses one inspection, given by its tool id, with a comment on the enclosing
 * Ruby class.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.suppress;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;

class RubySuppressForClassCommentFix extends AbstractRubySuppressFix {
    RubySuppressForClassCommentFix(@NotNull String toolId) {
        // Passing false keeps other tool ids already in the comment, adding this one alongside
        // them.
        super(toolId, false);
    }

    @NotNull
    public String getText() {
        return RBundle.message("suppress.inspection.class.module");
    }

    public PsiElement getContainer(PsiElement context) {
        // The target comes from getContainingRClass, whereas the suppress-all fix uses
        // getContainingRClassOrModule.
        return RubyPsiUtil.getContainingRClass(context);
    }
}
