/*
 * Flags every Ruby class variable as a problem. The inspection passes its problems holder to a
 * nested visitor, and the visitor's class-variable hook reports each occurrence with one fixed
 * bundle message and no quick fix. The on-the-fly flag is ignored, so batch and editor runs report
 * the same elements.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.classvariables;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspection;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RClassVariable;

public class RubyClassVariableUsageInspection extends RubyInspection {

    @Nls
    @NotNull
    public String getDisplayName() {
        return RBundle.message("inspection.classvariables.name");
    }

    @NotNull
    @Override
    public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
        return new RubyClassVariableVisitor(holder);
    }

    private static class RubyClassVariableVisitor extends RubyInspectionVisitor {
        RubyClassVariableVisitor(@NotNull ProblemsHolder holder) {
            super(holder);
        }

        @Override
        public void visitRClassVariable(RClassVariable rClassVariable) {
            registerProblem(rClassVariable);
        }

        /**
         * This is a one-argument overload that adds the shared message; the two-argument
         * registerProblem it calls comes from RubyInspectionVisitor.
         */
        private void registerProblem(PsiElement psiElement) {
            registerProblem(psiElement, RBundle.message("inspection.classvariables"));
        }
    }
}
