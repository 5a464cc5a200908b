/*
 * Connects Ruby to the platform's inspection suppression: both the check for whether a tool is
 * suppressed at an element and the list of suppress fixes offered are delegated to
 * RubySuppressionUtil.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.suppress;

import com.intellij.codeInspection.InspectionSuppressor;
import com.intellij.codeInspection.SuppressQuickFix;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RubyInspectionSuppressor implements InspectionSuppressor {
    @Override
    public boolean isSuppressedFor(@NotNull PsiElement element, @NotNull String toolId) {
        return RubySuppressionUtil.isSuppressedFor(element, toolId);
    }

    @Override
    @NotNull
    public SuppressQuickFix[] getSuppressActions(@Nullable PsiElement element, @NotNull String toolId) {
        // The element argument is not consulted, so the same default fixes are built for a tool id
        // wherever they are requested, even when element is null.
        return RubySuppressionUtil.getDefaultSuppressActions(toolId);
    }
}
