/*
 * Supplies the dynamic constant assignment check by binding a RubyDynamicConstAssignmentVisitor to
 * the given holder, ignoring the on-the-fly flag.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.constAssignment;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspection;

public class RubyDynamicConstAssignmentInspection extends RubyInspection {

    @NotNull
    @Override
    public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
        return new RubyDynamicConstAssignmentVisitor(holder);
    }
}
