/*
 * Converts every `key: value` pair (an RAssocKey key) in the hash literal around the caret to the
 * `:key => value` form. It uses the base class's list-wide availability check and replacement loop
 * with RAssocKey as the key type.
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

public class AllNewHashStyleToRocketIntention extends AbstractRubyConvertHashRocketIntention {
    private final static String TEXT = RBundle.message("ruby.intentions.all.newhashstyle.to.rocket");

    @NotNull
    public String getText() {
        return TEXT;
    }

    @NotNull
    public String getFamilyName() {
        return TEXT;
    }

    public boolean isAvailable(@NotNull final Project project, final Editor editor, final PsiFile file) {
        if (!super.isAvailable(project, editor, file)) {
            return false;
        }
        return availableList(editor, file, RAssocKey.class);
    }

    public void invoke(@NotNull final Project project, final Editor editor, final PsiFile file)
            throws IncorrectOperationException {
        replaceElementsInList(project, editor, file, RAssocKey.class);
    }

    /**
     * invoke replaces PSI elements, which requires a write action.
     */
    public boolean startInWriteAction() {
        return true;
    }

    public String buildText(@NotNull RAssoc assoc) {
        // For key text foo and value 1 this yields "{ :foo => 1 }". getValue() is not null-checked
        // here because replaceElement checks the value before calling.
        return "{ :" + assoc.getKeyText() + " => " + assoc.getValue().getText() + " }";
    }
}
