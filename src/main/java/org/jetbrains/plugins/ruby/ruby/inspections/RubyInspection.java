/*
 * Base of the Ruby inspections: it puts subclasses in the Ruby group and routes both the
 * suppression check and the suppress actions through RubySuppressionUtil, keyed by the
 * inspection's ID.
 */
package org.jetbrains.plugins.ruby.ruby.inspections;

import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.SuppressQuickFix;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.inspections.suppress.RubySuppressionUtil;

/**
 * Base of the Ruby inspections: grouped under "Ruby", suppressed by "# noinspection" comments.
 */
public abstract class RubyInspection extends LocalInspectionTool {
  @Override
  @NotNull
  public String getGroupDisplayName() {
    return "Ruby";
  }

  @Override
  public boolean isSuppressedFor(@NotNull PsiElement element) {
    // Suppression is looked up by getID(), so a subclass that changes its ID changes which
    // comments suppress it.
    return RubySuppressionUtil.isSuppressedFor(element, getID());
  }

  @Override
  @NotNull
  public SuppressQuickFix[] getBatchSuppressActions(@Nullable PsiElement element) {
    // The actions depend only on the ID; the element argument is not used.
    return RubySuppressionUtil.getDefaultSuppressActions(getID());
  }
}
