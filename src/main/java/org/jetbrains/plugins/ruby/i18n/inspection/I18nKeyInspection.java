/*
 * Hooks the translate-call key checks into the inspection framework by handing each run a visitor.
 */
package org.jetbrains.plugins.ruby.i18n.inspection;

import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;

public class I18nKeyInspection extends LocalInspectionTool {

  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    // isOnTheFly is ignored, so editor and batch runs report alike.
    return new I18nKeyInspectionVisitor(holder);
  }
}
