package org.jetbrains.plugins.ruby.testing.rspec.refactoring.let;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.refactoring.extractMethod.RubyExtractMethodHandler;
import org.jetbrains.plugins.ruby.ruby.refactoring.extractMethod.RubyExtractMethodHelperBase;
import org.jetbrains.plugins.ruby.testing.rspec.RSpecUtil;

/**
 * Reuses the Ruby extract-method flow, but with an RSpec-specific helper, availability rules,
 * error hint and help id.
 */
public class RSpecLetExtractRefactoringHandler extends RubyExtractMethodHandler {
    static final String DIALOG_TITLE = RBundle.message("rspec.refactoring.extract.let.title");
    static final String HELP_ID = "refactoring.extractRSpecLet";

    /**
     * The refactoring is not available when the selected statements contain an example call,
     * a before/after call or an element probably in an instance context scope
     * (elements already inside an example or before/after scope are skipped).
     *
     * @param statements to check
     * @return whether the refactoring is available for the statements
     */
    @Override
    protected boolean checkAvailableForStatements(@NotNull Pair<RPsiElement, RPsiElement> statements) {
        List<PsiElement> statement = RubyExtractMethodHelperBase.collectElements(statements.first, statements.second);

        // Finds the first collected element that blocks extraction; elements already inside an
        // example or before/after scope are skipped because their enclosing call is checked on its
        // own.
        PsiElement exampleOrBeforeAfterScope = ContainerUtil.find(statement, element -> {
            //no method inside before/after scope is allowed (if which is out of scope already)
            if (RSpecUtil.getSimpleCoveringExampleOrBeforeAfterScope(element) != null) {
                return false;
            }
            //only method calls are interested in
            if (!(element instanceof RPossibleCall)) {
                return false;
            }
            //the method call is example or the one inside before or after
            return RSpecUtil.isExampleBeforeAfterCall((RPossibleCall) element) ||
                    RSpecUtil.isExampleCall((RPossibleCall) element) ||
                    //last chance: method with example scope suit that is not inside before/after
                    RSpecUtil.isProbablyInInstanceContextScope(element);
        });

        //available only if no example or call inside before/after was found
        return exampleOrBeforeAfterScope == null;
    }

    /**
     * Shown when the selection fails the availability check; the message and title come from the
     * RSpec bundle instead of the extract-method ones.
     */
    @Override
    protected void errorCannotPerformRefactoring(@NotNull Project project, Editor editor) {
        String message = RBundle.message("rspec.refactoring.extract.let.error.cannot.perform.refactoring.using.selected.elements");
        CommonRefactoringUtil.showErrorHint(project, editor, message, DIALOG_TITLE, HELP_ID);
    }

    /**
     * The helper decides how the extracted code is generated, so swapping it changes the output
     * from a method to a let.
     */
    @NotNull
    @Override
    protected RubyExtractMethodHelperBase getHelper() {
        return RSpecLetExtractHelper.HELPER;
    }
}
