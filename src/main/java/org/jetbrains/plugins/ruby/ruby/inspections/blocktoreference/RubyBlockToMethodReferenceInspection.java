/*
 * Reports block calls whose block can be written as a method reference, and offers a quick fix for
 * each one. For every RBlockCall, the visitor asks RubyBlockToMethodReferenceUtil for a
 * MethodDescriptor. It then highlights the descriptor's element and passes the descriptor's
 * reference text to the fix.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.blocktoreference;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.ui.SingleCheckboxOptionsPanel;
import com.intellij.psi.PsiElementVisitor;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspection;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RubyBlockToMethodReferenceInspection extends RubyInspection {
    /**
     * Must stay public and keep this exact name, because the options panel binds its checkbox to
     * the field through the string "myIgnoreMethodReferences".
     */
    public boolean myIgnoreMethodReferences = false;

    @NotNull
    @Override
    public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
        return new MyVisitor(holder);
    }

    @NotNull
    public JComponent createOptionsPanel() {
        return new SingleCheckboxOptionsPanel(
                RBundle.message("inspection.block.replace.with.method.reference.option.name"),
                this, "myIgnoreMethodReferences");
    }

    /**
     * An inner (non-static) class, so each visit reads the inspection's current
     * myIgnoreMethodReferences setting.
     */
    private final class MyVisitor extends RubyElementVisitor {
        @NotNull
        private final ProblemsHolder myHolder;

        MyVisitor(@NotNull ProblemsHolder holder) {
            myHolder = holder;
        }

        @Override
        public void visitRBlockCall(final RBlockCall blockCall) {
            final MethodDescriptor descriptor = RubyBlockToMethodReferenceUtil.getBlockMethodDescriptor(blockCall);
            // "&method(...)" references are skipped when the option is enabled
            if (descriptor == null ||
                    myIgnoreMethodReferences && descriptor.getReference().startsWith("&method")) {
                return;
            }

            // The fix receives only the reference string, not the descriptor. When applied, it
            // finds the block call again from the highlighted element.
            final LocalQuickFix fix = new RubyBlockToMethodReferenceFix(descriptor.getReference());
            myHolder.registerProblem(descriptor.getElement(),
                    RBundle.message("inspection.block.replace.with.method.reference"),
                    fix);
        }
    }
}
