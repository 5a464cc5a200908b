/*
 * Quick fix that suppresses every inspection for the enclosing Ruby class or module by writing the
 * ALL id into a suppression comment there.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.suppress;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;

class RubySuppressAllForClassCommentFix extends AbstractRubySuppressFix {
    @NonNls
    private static final String ID = "ALL";

    RubySuppressAllForClassCommentFix() {
        // Passing true lets the ALL id replace tool ids already listed in that comment rather than
        // being added beside them.
        super(ID, true);
    }

    public PsiElement getContainer(PsiElement context) {
        // The comment target is the nearest class or module around the context, so modules qualify
        // as well as classes.
        return RubyPsiUtil.getContainingRClassOrModule(context);
    }

    @NotNull
    public String getText() {
        return RBundle.message("suppress.inspection.class.module.all");
    }
}
