/*
 * Reports indexing expressions whose hash form RubyHashUtil.checkSyntax rejects, giving one
 * message for a bad syntax shape and another for an odd number of elements.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.hash;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspection;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RArrayIndexing;

public class RubyHashKeysTypesInspection extends RubyInspection {

  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, final boolean onTheFly) {
    return new RubyHashKeysTypesVisitor(holder);
  }

  private static class RubyHashKeysTypesVisitor extends RubyInspectionVisitor {
    RubyHashKeysTypesVisitor(final ProblemsHolder holder) {
      super(holder);
    }

    @Override
    public void visitRArrayIndexing(final RArrayIndexing arrayIndexing) {
      final RubyHashType type = RubyHashUtil.checkSyntax(arrayIndexing);
      // Every other state, including the array, pair and list shapes checked by the duplicate-key
      // inspection, produces no report.
      switch (type) {
        case BAD_SYNTAX_TYPE: {
          registerProblem(arrayIndexing, RBundle.message("inspection.hash.keys.types"));
          break;
        }
        case ODD_NUMBER_OF_PARAMETERS_TYPE: {
          registerProblem(arrayIndexing, RBundle.message("inspection.duplicated.keys.in.hash.msg1"));
          break;
        }
      }
    }
  }
}
