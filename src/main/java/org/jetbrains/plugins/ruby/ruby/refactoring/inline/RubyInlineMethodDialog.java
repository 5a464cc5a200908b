/*
 * Options dialog for inlining a Ruby method. It shows the method's name and offers two choices:
 * inline only this call and keep the method, or inline all calls and remove it. When the dialog's
 * action runs, it starts RubyInlineMethodProcessor with the method, the reference, and the chosen
 * option. The editor, method and reference are stored only to be passed on to that processor.
 */
package org.jetbrains.plugins.ruby.ruby.refactoring.inline;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiReference;
import com.intellij.refactoring.RefactoringBundle;
import com.intellij.refactoring.inline.InlineOptionsDialog;

import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.presentation.RMethodPresentationUtil;

public class RubyInlineMethodDialog extends InlineOptionsDialog {

    public static final String REFACTORING_NAME = RefactoringBundle.message("inline.method.title");
    private final Editor myEditor;
    private final RMethod myMethod;
    private final PsiReference myReference;

    public RubyInlineMethodDialog(Project project,
                                  Editor editor,
                                  RMethod method,
                                  PsiReference reference,
                                  boolean inlineSingleCallAvailable
    ) {
        super(project, true, method);
        myEditor = editor;
        myMethod = method;
        myReference = reference;
        // The flag is set before init(), which builds the dialog's contents, so the single-call
        // option can take it into account.
        myInvokedOnReference = inlineSingleCallAvailable;
        setTitle(REFACTORING_NAME);
        init();
    }

    protected String getNameLabelText() {
        // 257: format flags for the presented method name
        return RefactoringBundle.message("inline.method.method.label",
            RMethodPresentationUtil.formatName(myMethod, 257),
            ""
        );
    }

    protected String getBorderTitle() {
        return RefactoringBundle.message("inline.method.border.title");
    }

    protected String getInlineThisText() {
        return RefactoringBundle.message("this.invocation.only.and.keep.the.method");
    }

    protected boolean isInlineThis() {
        // Always true, so the single-call option is the preselected one.
        return true;
    }

    protected String getInlineAllText() {
        return RefactoringBundle.message("all.invocations.and.remove.the.method");
    }

    protected void doAction(){
        // isInlineThisOnly reports the user's choice; the processor receives it as given, together
        // with the stored editor, method and reference.
        invokeRefactoring(new RubyInlineMethodProcessor(getProject(), myEditor, myMethod, myReference, isInlineThisOnly()));
    }

    protected String getHelpId() {
        return "refactoring.inlineMethod";
    }
}
