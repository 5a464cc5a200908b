/*
 * Base for the Ruby quick fixes that suppress an inspection with a comment, adapting the
 * platform's no-inspection comment fix to Ruby comments.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.suppress;

import com.intellij.codeInsight.daemon.impl.actions.AbstractBatchSuppressByNoInspectionCommentFix;
import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.documentation.RubyCommentsUtil;

public abstract class AbstractRubySuppressFix extends AbstractBatchSuppressByNoInspectionCommentFix {
    public AbstractRubySuppressFix(@NotNull String id, boolean replaceOtherSuppressionIds) {
        super(id, replaceOtherSuppressionIds);
    }

    /**
     * Supplies the chosen container's comments through RubyCommentsUtil; the base class scans
     * these for an existing suppression comment.
     */
    protected List<? extends PsiElement> getCommentsFor(@NotNull PsiElement container) {
        return RubyCommentsUtil.getPsiComments(container);
    }
}
