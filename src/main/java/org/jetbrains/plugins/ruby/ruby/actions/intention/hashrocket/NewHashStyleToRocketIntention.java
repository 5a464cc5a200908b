/*
 * Converts only the single `key: value` pair (an RAssocKey key) around the caret back to the `:key
 * => value` form. The single-pair availability check still runs its new-style key probe, and
 * invoke rewrites the pair at the caret through replaceElement.
 */
package org.jetbrains.plugins.ruby.ruby.actions.intention.hashrocket;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;
import org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.RAssocKey;

public class NewHashStyleToRocketIntention extends AbstractRubyConvertHashRocketIntention{
    @NotNull
    public String getText() {
        return RBundle.message("ruby.intentions.newhashstyle.to.rocket");
    }

    @NotNull
    public String getFamilyName() {
        return RBundle.message("ruby.intentions.newhashstyle.to.rocket");
    }

    public boolean isAvailable(@NotNull final Project project, final Editor editor, final PsiFile file) {
        if (!super.isAvailable(project, editor, file)) {
            return false;
        }
        return available(editor, file, RAssocKey.class);
    }

    public void invoke(@NotNull final Project project, final Editor editor, final PsiFile file)
            throws IncorrectOperationException {
        replaceElement(project, editor, file);

    }

    /**
     * PSI replacement needs a write action.
     */
    public boolean startInWriteAction() {
        return true;
    }

	public String buildText(@NotNull RAssoc assoc) {
		// Key text foo with value bar gives "{ :foo => bar }". The value is non-null here because
		// replaceElement checks it first.
		return "{ :" + assoc.getKeyText() + " => " + assoc.getValue().getText() + " }";
	}
}
