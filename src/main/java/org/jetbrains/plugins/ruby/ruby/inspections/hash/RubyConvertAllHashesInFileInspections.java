/*
 * Offers to rewrite symbol-keyed hash pairs into the 'key: value' form, skipping code at the Ruby
 * 1.8 language level. Both visitor callbacks apply the same test, a symbol key with key text and a
 * value, whether the pair is reached through its enclosing list or on its own, and attach
 * ConvertHashToNewStyleFix. The fix rebuilds the pair as source text, parses it and swaps the
 * parsed pair into the tree.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.hash;

import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.IncorrectOperationException;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspection;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.inspections.fixes.RubyFix;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssocList;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

public class RubyConvertAllHashesInFileInspections extends RubyInspection {
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, final boolean onTheFly) {
    return new RubyConvertHashesVisitor(holder);
  }

  private static class RubyConvertHashesVisitor extends RubyInspectionVisitor {
    RubyConvertHashesVisitor(final ProblemsHolder holder) {
      super(holder);
    }

    @Override
    public void visitRAssocList(final RAssocList rAssocList) {
      // check hash
      if (rAssocList.getLanguageLevel() == LanguageLevel.RUBY18) {
        return;
      }

      // Only direct pairs of the list are checked; other elements and pairs with non-symbol keys
      // are skipped.
      final List<RPsiElement> elements = rAssocList.getElements();
      for (final RPsiElement element : elements) {
        if (element instanceof RAssoc) {
          final RAssoc assoc = (RAssoc)element;
          if (!(assoc.getKey() instanceof RSymbol)) {
            continue;
          }
          if (assoc.getKeyText() != null && assoc.getValue() != null) {
            registerProblem(assoc, RBundle.message("inspection.hash.convert.in.file"), new ConvertHashToNewStyleFix());
          }
        }
      }
    }

    @Override
    public void visitRAssoc(final RAssoc rAssoc) {
      // Same test as visitRAssocList, applied to a pair reached on its own.
      if (rAssoc.getLanguageLevel() == LanguageLevel.RUBY18) {
        return;
      }

      if (!(rAssoc.getKey() instanceof RSymbol)) {
        return;
      }
      if (rAssoc.getKeyText() != null && rAssoc.getValue() != null) {
        registerProblem(rAssoc, RBundle.message("inspection.hash.convert.in.file"), new ConvertHashToNewStyleFix());
      }
    }
  }

  private static class ConvertHashToNewStyleFix extends RubyFix {
    protected void doFix(@NotNull final Project project, @NotNull final ProblemDescriptor descriptor) throws
                                                                                                      IncorrectOperationException {
      // The descriptor's element is the pair passed to registerProblem by the visitor, so the cast
      // holds.
      final RAssoc assoc = (RAssoc)descriptor.getPsiElement();
      final RPsiElement value = assoc.getValue();
      if (assoc.getKeyText() != null && value != null) {
        // E.g. key text name and value 1 give '{ name: 1 }'; the braces make the parser return a
        // hash literal holding the pair.
        final String newAssocCode = "{ " + assoc.getKeyText() + ": " + value.getText() + " }";

        // Parsing uses the pair's own language level so the new syntax is read the same way as the
        // surrounding code.
        final LanguageLevel level = assoc.getLanguageLevel();
        assert level != null;

        final List<RPsiElement> topLevelElements = RubyElementFactory.getNotEmptyTopLevelElements(project, newAssocCode, level);
        // If the parsed code is not a hash whose first element is a pair, the original is left
        // unchanged.
        if (topLevelElements.get(0) instanceof RAssocList) {
          final RPsiElement newFormAssoc = ((RAssocList)topLevelElements.get(0)).getElements().get(0);
          if (newFormAssoc instanceof RAssoc) {
            assoc.replace(newFormAssoc);
          }
        }
      }
    }

    @NotNull
    public String getFamilyName() {
      return RBundle.message("inspection.hash.convert.in.file.fix");
    }
  }
}
