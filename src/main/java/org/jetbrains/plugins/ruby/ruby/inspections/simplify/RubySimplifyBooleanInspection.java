/*
 * Registers the boolean-simplification inspection: every inspection pass gets a fresh visitor
 * bound to the problems holder, which reports findings and attaches quick fixes to them.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.simplify;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspection;

public class RubySimplifyBooleanInspection extends RubyInspection {

    @Override
    @NotNull
    public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
        return new RubySimplifyBooleanVisitor(holder);
    }

}
