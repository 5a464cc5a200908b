/*
 * Converts every symbol-keyed pair in the hash literal around the caret to the `key: value` form
 * in one step. Both the availability check and the rewrite use the base class's list-wide helpers
 * with RSymbol as the key type. buildText supplies the new-style text that each pair is reparsed
 * from.
 */
package org.jetbrains.plugins.ruby.ruby.actions.intention.hashrocket;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;

public class AllHashRocketToNewStyleIntention extends AbstractRubyConvertHashRocketIntention {
    private final static String TEXT = RBundle.message("ruby.intentions.all.rocket.to.newhashstyle");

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
        return availableList(editor, file, RSymbol.class);
    }

    public void invoke(@NotNull final Project project, final Editor editor, final PsiFile file)
            throws IncorrectOperationException {
        replaceElementsInList(project, editor, file, RSymbol.class);
    }

    /**
     * Replacing PSI elements needs a write action, so the platform runs invoke inside one.
     */
    public boolean startInWriteAction() {
        return true;
    }

    public String buildText(@NotNull RAssoc assoc) {
        @NonNls StringBuilder text = new StringBuilder();
        // For key text foo and value text bar this yields "{foo: bar}". The value is appended only
        // when present, though replaceElement has already required it.
        text.append("{").append(assoc.getKeyText()).append(": ");
        final RPsiElement value = assoc.getValue();
        if (value != null) {
            text.append(value.getText());
        }
        text.append("}");
        return text.toString();
    }
}
