/*
 * Each inspection pass gets a fresh RubyResolveVisitor built from the problems holder and the
 * warnImplicitResults flag, which a single checkbox in the options panel toggles.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.resolve;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.ui.SingleCheckboxOptionsPanel;
import com.intellij.psi.PsiElementVisitor;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspection;

public class RubyResolveInspection extends RubyInspection {
  /**
   * Off by default; the options panel finds this public field by its name, so renaming it breaks
   * the checkbox.
   */
  public boolean warnImplicitResults = false;

  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, final boolean isOnTheFly) {
    return new RubyResolveVisitor(holder, warnImplicitResults);
  }

  public JComponent createOptionsPanel() {
    // The property string must match the field name above, because the panel reads and writes the
    // field reflectively.
    return new SingleCheckboxOptionsPanel(RBundle.message("inspection.resolve.warn.implicit.resolve.results"), this,
                                          "warnImplicitResults");
  }
}
