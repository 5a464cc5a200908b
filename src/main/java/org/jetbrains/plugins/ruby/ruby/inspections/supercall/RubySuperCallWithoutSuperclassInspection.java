/*
 * Flags uses of super in Ruby code that have nothing to call. The visitor reacts only to
 * pseudo-constants named super. Outside any method, it reports them unless RSpecUtil places them
 * in a defining-call scope. Inside a method, it looks up the nearest enclosing class or module.
 * Methods in modules are skipped; otherwise a problem is reported only when no overridden method
 * is found and the class has neither an explicit superclass nor an include call.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.supercall;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.codeInsight.RubyOverrideImplementUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.RNamespace;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspection;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyIncludeExtendCallTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RPseudoConstant;
import org.jetbrains.plugins.ruby.testing.rspec.RSpecUtil;

public class RubySuperCallWithoutSuperclassInspection extends RubyInspection {

    @Override
    @NotNull
    public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, final boolean isOnTheFly) {
        return new RubySuperCallVisitor(holder);
    }

    private static class RubySuperCallVisitor extends RubyInspectionVisitor {

        RubySuperCallVisitor(final ProblemsHolder holder) {
            super(holder);
        }

        @Override
        public void visitRPseudoConstant(final RPseudoConstant rPseudoConstant) {
            // Only the pseudo-constant named super is checked; every other name returns at once.
            if (!"super".equals(rPseudoConstant.getName())) {
                return;
            }

            RMethod method = PsiTreeUtil.getParentOfType(rPseudoConstant, RMethod.class);

            if (method == null) {
                // A super outside any method, such as one inside a spec block, is left alone when
                // RSpecUtil judges it to be in a defining-call scope; otherwise it is reported as
                // a call outside of a method.
                if (RSpecUtil.isProbablyInDefiningCallScope(rPseudoConstant)) {
                    return;
                }
                registerProblem(rPseudoConstant, RBundle.message("inspection.call.super.outside.of.method"));
                return;
            }

            //noinspection unchecked
            RNamespace namespace = PsiTreeUtil.getParentOfType(method, RClass.class, RModule.class);
            // The nearest enclosing class or module decides the outcome: inside a module, super
            // can reach whatever the module is mixed into, so nothing is reported.
            if (namespace instanceof RModule) {
                return;
            }
            // namespace is null when the method sits in neither a class nor a module, such as a
            // top-level def; the cast then just yields null, which the check below handles.
            final RClass rClass = (RClass)namespace;
            // A method for which RubyOverrideImplementUtil finds an overridden method has a target
            // for super, so only an empty list can lead to a report.
            List<PsiElement> superMethods = RubyOverrideImplementUtil.getOverriddenMethods(method);
            if (superMethods.isEmpty()) {
                if (rClass == null) {
                    registerProblem(rPseudoConstant, RBundle.message("inspection.call.super"));
                }
                else {
                    RPsiElement superClass = rClass.getPsiSuperClass();
                    // An explicit superclass or an include call inside the class could supply the
                    // method that super reaches, so either one prevents the report.
                    RPossibleCall rPossibleCall = rClass.findCall(RubyIncludeExtendCallTypes.INCLUDE_CALL::equals);
                    if (superClass == null && rPossibleCall == null) {
                        registerProblem(rPseudoConstant, RBundle.message("inspection.call.super"));
                    }
                }
            }
        }

    }
}
