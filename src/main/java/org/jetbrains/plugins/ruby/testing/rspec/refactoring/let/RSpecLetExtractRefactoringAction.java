/*
 * Offers the RSpec let-extraction refactoring only when invoked from an editor on a file
 * recognized as an RSpec test file, and hands the work to one shared handler.
 */
package org.jetbrains.plugins.ruby.testing.rspec.refactoring.let;

import com.intellij.lang.refactoring.RefactoringSupportProvider;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.refactoring.RefactoringActionHandler;
import com.intellij.refactoring.actions.BasePlatformRefactoringAction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.testing.rspec.RSpecUtil;

public class RSpecLetExtractRefactoringAction extends BasePlatformRefactoringAction {
    /**
     * One handler instance is shared by every action instance and is returned whatever language
     * support provider is passed in.
     */
    private static final RSpecLetExtractRefactoringHandler HANDLER = new RSpecLetExtractRefactoringHandler();

    @Nullable
    @Override
    protected RefactoringActionHandler getRefactoringHandler(@NotNull RefactoringSupportProvider provider) {
        return HANDLER;
    }

    @Override
    protected boolean isAvailableInEditorOnly() {
        // Returning true limits the action to editor invocation, so the check below is the gate
        // that decides availability.
        return true;
    }

    @Override
    protected boolean isAvailableOnElementInEditorAndFile(@NotNull PsiElement element, @NotNull Editor editor, @NotNull PsiFile file, @NotNull DataContext context) {
        // Availability depends only on the containing file's virtual file, not on the element
        // under the caret, so any element in an RSpec test file qualifies.
        return RSpecUtil.isRSpecTestFile(element.getProject(), file.getVirtualFile());
    }
}
