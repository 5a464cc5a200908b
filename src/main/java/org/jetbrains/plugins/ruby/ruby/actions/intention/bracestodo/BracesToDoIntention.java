/*
 * Intention that rewrites a brace block at the caret into do...end form; both the availability
 * check and the rewrite are delegated to BraceConverter with the brace block class.
 */
package org.jetbrains.plugins.ruby.ruby.actions.intention.bracestodo;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.actions.intention.base.AbstractRubyIntention;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBraceCodeBlock;

public class BracesToDoIntention extends AbstractRubyIntention {

    @NotNull
    public String getText() {
        return RBundle.message("ruby.intentions.braces.to.do");
    }

    @NotNull
    public String getFamilyName() {
        return RBundle.message("ruby.intentions.braces.to.do");
    }

    @Override
    public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
        if (!super.isAvailable(project, editor, file)) {
            return false;
        }
        // Offered only in Ruby files, and only when a brace block starts on the caret's line.
        return BraceConverter.available(editor, file, RBraceCodeBlock.class);
    }

    public void invoke(@NotNull Project project, Editor editor, PsiFile file) throws IncorrectOperationException {
        BraceConverter.replaceBlock(project, editor, file, RBraceCodeBlock.class);
    }

    /**
     * The converter replaces PSI elements, so a write action must be open before invoke runs.
     */
    public boolean startInWriteAction() {
        return true;
    }
}
