/*
 * Converts only the single symbol-keyed pair around the caret to the `key: value` form. The
 * availability check uses the single-pair test, which also parses a probe hash to confirm that the
 * key text is valid in the new style. invoke hands the pair at the caret to replaceElement.
 */
package org.jetbrains.plugins.ruby.ruby.actions.intention.hashrocket;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;

public class HashRocketToNewStyleIntention extends AbstractRubyConvertHashRocketIntention {
    @NotNull
    public String getText() {
        return RBundle.message("ruby.intentions.rocket.to.newhashstyle");
    }

    @NotNull
    public String getFamilyName() {
        return RBundle.message("ruby.intentions.rocket.to.newhashstyle");
    }

    public boolean isAvailable(@NotNull final Project project, final Editor editor, final PsiFile file) {
        if (!super.isAvailable(project, editor, file)) {
            return false;
        }
        return available(editor, file, RSymbol.class);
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
        // Key text foo with value 1 gives "{ foo: 1 }", which is reparsed into the replacement
        // pair.
        return "{ " + assoc.getKeyText() + ": " + assoc.getValue().getText() + " }";
    }
}
