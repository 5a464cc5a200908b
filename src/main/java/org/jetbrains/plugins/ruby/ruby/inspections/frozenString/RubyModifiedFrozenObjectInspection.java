/*
 * Plugs the frozen-object check into the inspection framework: each visitor request returns a new
 * RubyModifiedFrozenObjectVisitor bound to the given problems holder, which reports in-place
 * changes to frozen values.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.frozenString;

import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspection;

public class RubyModifiedFrozenObjectInspection extends RubyInspection{
    @NotNull
    @Override
    public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly, @NotNull LocalInspectionToolSession session) {
        return new RubyModifiedFrozenObjectVisitor(holder);
    }
}
