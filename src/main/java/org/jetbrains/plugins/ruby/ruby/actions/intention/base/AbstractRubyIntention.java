/*
 * Base intention that is offered only in files whose PSI language is Ruby; subclasses narrow this
 * further and call this check first.
 */
package org.jetbrains.plugins.ruby.ruby.actions.intention.base;

import com.intellij.codeInsight.intention.AbstractIntentionAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;

public abstract class AbstractRubyIntention extends AbstractIntentionAction {

    public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
        // A null file makes the intention unavailable.
        return file != null && file.getLanguage() instanceof RubyLanguage;
    }
}
