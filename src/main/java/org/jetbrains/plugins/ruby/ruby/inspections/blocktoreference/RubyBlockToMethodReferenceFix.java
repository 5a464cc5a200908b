/*
 * Quick fix that rewrites a reported block call using the reference text captured when the problem
 * was registered. doFix climbs from the highlighted element to its enclosing RBlockCall and hands
 * both to RubyBlockToMethodReferenceUtil.replaceBlock.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.blocktoreference;

import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.inspections.fixes.RubyFix;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;

final class RubyBlockToMethodReferenceFix extends RubyFix {
    @NotNull
    private final String myReference;

    RubyBlockToMethodReferenceFix(@NotNull final String reference) {
        myReference = reference;
    }

    @Override
    protected void doFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) throws IncorrectOperationException {
        final PsiElement element = descriptor.getPsiElement();
        // getParentOfType skips the element itself by default, so the highlighted node must lie
        // inside the block call. If no RBlockCall encloses it, the fix does nothing.
        final RBlockCall blockCall = PsiTreeUtil.getParentOfType(element, RBlockCall.class);
        if (blockCall == null) return;

        RubyBlockToMethodReferenceUtil.replaceBlock(blockCall, myReference);
    }

    @Nls(capitalization = Nls.Capitalization.Sentence)
    @NotNull
    public String getFamilyName() {
        // Every instance returns the same family name, whatever its reference, so the fixes group
        // together.
        return RBundle.message("inspection.block.replace.with.method.reference.msg");
    }
}
