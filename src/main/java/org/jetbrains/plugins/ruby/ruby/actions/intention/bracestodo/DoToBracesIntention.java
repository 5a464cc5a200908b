/*
 * Intention that rewrites a do...end block at the caret into brace form; both the availability
 * check and the rewrite are delegated to BraceConverter with the do block class.
 */
package org.jetbrains.plugins.ruby.ruby.actions.intention.bracestodo;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.actions.intention.base.AbstractRubyIntention;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RDoCodeBlock;

public class DoToBracesIntention extends AbstractRubyIntention {

    @NotNull
    public String getText() {
        return RBundle.message("ruby.intentions.do.to.braces");
    }

    @NotNull
    public String getFamilyName() {
        return RBundle.message("ruby.intentions.do.to.braces");
    }

    @Override
    public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
        if (!super.isAvailable(project, editor, file)) {
            return false;
        }
        // Offered only in Ruby files, and only when a do block starts on the caret's line.
        return BraceConverter.available(editor, file, RDoCodeBlock.class);
    }

    public void invoke(@NotNull Project project, Editor editor, PsiFile file) throws IncorrectOperationException {
        BraceConverter.replaceBlock(project, editor, file, RDoCodeBlock.class);
    }

    /**
     * The rewrite replaces the block and may replace the call as well, so a write action must be
     * open.
     */
    public boolean startInWriteAction() {
        return true;
    }

}
