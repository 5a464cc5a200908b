/*
 * Registers an inspection that hands all of its work to a new `ParamDefResolveVisitor` built on
 * the given holder. The `isOnTheFly` flag is not passed on to that visitor.
 */
package org.jetbrains.plugins.ruby.rails.inspections.paramdefs;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspection;

/**
 * inspection, checking single ParamDefReference with Particular ParamDef
 */
public class ParamDefResolveInspection extends RubyInspection {

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new ParamDefResolveVisitor(holder);
  }
}
