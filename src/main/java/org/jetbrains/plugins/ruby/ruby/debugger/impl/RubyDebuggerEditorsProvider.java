/*
 * Supplies the expression editors the debugger shows, such as watches and evaluation, with the
 * Ruby file type and a context element, so typed text is parsed as Ruby at the stopped position.
 * The context element found at the offset is the one later passed to createExpressionCodeFragment.
 */
package org.jetbrains.plugins.ruby.ruby.debugger.impl;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.xdebugger.evaluation.XDebuggerEditorsProviderBase;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.debugger.RubyDebuggerSupportUtils;
import org.jetbrains.plugins.ruby.ruby.lang.RubyFileType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;

public class RubyDebuggerEditorsProvider extends XDebuggerEditorsProviderBase {
    @NotNull
    @Override
    public FileType getFileType() {
        return RubyFileType.RUBY;
    }

    @Override
    protected PsiElement getContextElement(@NotNull final VirtualFile virtualFile,
                                           final int offset,
                                           @NotNull final Project project) {
        // RubyDebuggerSupportUtils resolves the element at this offset in the file.
        return RubyDebuggerSupportUtils.getContextElement(virtualFile, offset, project);
    }

    protected PsiFile createExpressionCodeFragment(@NotNull final Project project,
                                                   @NotNull final String text,
                                                   @Nullable final PsiElement context,
                                                   final boolean isPhysical) {
        // The typed text becomes a Ruby expression fragment attached to the context element, so
        // names in it are looked up from the stopped position.
        return RubyElementFactory.createExpressionCodeFragment(project, text, context, true);
    }
}
