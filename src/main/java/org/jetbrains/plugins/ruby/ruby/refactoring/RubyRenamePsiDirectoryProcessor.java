/*
 * Renames a directory that belongs to a Ruby module. Each usage is rewritten to the new name
 * first, then the directory itself is renamed, and finally the optional listener is told about the
 * renamed directory.
 */
package org.jetbrains.plugins.ruby.ruby.refactoring;

import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.listeners.RefactoringElementListener;
import com.intellij.refactoring.rename.RenamePsiFileProcessor;
import com.intellij.refactoring.rename.RenameUtil;
import com.intellij.usageView.UsageInfo;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;

public class RubyRenamePsiDirectoryProcessor extends RenamePsiFileProcessor {

    /**
     * Accepts only directories whose containing module is recognised as a Ruby module.
     */
    public boolean canProcessElement(@NotNull PsiElement element) {
        return element instanceof PsiDirectory && RModuleUtil.getInstance().isRubyModule(ModuleUtilCore.findModuleForPsiElement(element));
    }

    public void renameElement(@NotNull PsiElement element, @NotNull String newName, @NotNull UsageInfo[] usages, @Nullable RefactoringElementListener listener) throws IncorrectOperationException {
        PsiDirectory aDirectory = (PsiDirectory) element;

        // Usages are updated before the directory's own name changes.
        for (UsageInfo usage : usages) {
            RenameUtil.rename(usage, newName);
        }

        aDirectory.setName(newName);
        if (listener != null)
            listener.elementRenamed(aDirectory);
    }
}
