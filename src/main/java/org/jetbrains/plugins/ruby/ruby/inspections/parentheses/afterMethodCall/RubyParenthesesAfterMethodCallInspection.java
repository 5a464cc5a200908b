/*
 * Inspection that flags method calls with no arguments. It only builds the visitor, which does the
 * detection and attaches the quick fix that removes the parentheses.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.parentheses.afterMethodCall;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspection;

public class RubyParenthesesAfterMethodCallInspection extends RubyInspection {

    @Override
    @NotNull
    public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder,
                                          final boolean isOnTheFly) {
        return new RubyParenthesesAfterMethodCallVisitor(holder);
    }
}
