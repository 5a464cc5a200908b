/*
 * Reports semicolons among a compound statement's direct children that separate nothing. Three
 * cases are flagged: a semicolon that directly follows another separator, one that is directly
 * followed by a newline, and a trailing one when the statement spans several lines. Children are
 * scanned in order; semicolons, EOL tokens and whitespace containing a newline count as
 * separators, and any other child resets the current run. Each report carries a quick fix that
 * deletes the semicolon.
 */
package org.jetbrains.plugins.ruby.ruby.inspections;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;

public class RUnnecessarySemicolonInspection extends RubyInspection {

  private static final TokenSet SEMICOLON_EOL = TokenSet.create(RubyTokenTypes.tSEMICOLON, RubyTokenTypes.tEOL);

  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder,
                                        final boolean isOnTheFly) {
    return new RubyInspectionVisitor(holder) {
      @Override
      public void visitRCompoundStatement(RCompoundStatement rCompoundStatement) {
        // All direct child nodes are taken, whitespace included, because newlines inside
        // whitespace count as separators.
        final ASTNode[] children = rCompoundStatement.getNode().getChildren(null);

        ASTNode lastSemicolon = null;
        boolean semicolonOrNewLineSeen = false;
        for (ASTNode child : children) {
          final IElementType type = child.getElementType();

          // A statement, or whitespace without a newline, ends the current separator run. For
          // example, in `a; ;b` the space between the two semicolons resets the state, so neither
          // semicolon is reported.
          if (!(SEMICOLON_EOL.contains(type) ||
                ((child.getPsi() instanceof  PsiWhiteSpace) && child.getText().contains("\n")))) {
            semicolonOrNewLineSeen = false;
            lastSemicolon = null;
            continue;
          }

          if (type == RubyTokenTypes.tSEMICOLON) {
            // A semicolon right after another separator is reported at once. In `a;;b`, the second
            // semicolon is flagged and the first stays pending.
            if (semicolonOrNewLineSeen) {
              registerProblem(child.getPsi(),
                              RBundle.message("inspection.unnecessary.semicolon.message"),
                              new RemoveUnnecessarySemicolonQuickFix());
            }
            else {
              // The first semicolon of a run is held back until the next child shows whether it is
              // redundant.
              lastSemicolon = child;
            }
          }
          else if (lastSemicolon != null) {
            // A newline after the pending semicolon makes it redundant. In `a;` followed by a line
            // break, the semicolon is reported here.
            registerProblem(lastSemicolon.getPsi(),
                            RBundle.message("inspection.unnecessary.semicolon.message"),
                            new RemoveUnnecessarySemicolonQuickFix());
            lastSemicolon = null;
          }

          semicolonOrNewLineSeen = true;
        }

        // A semicolon still pending at the end of the children is reported only if the compound
        // statement's text spans several lines. On a single line, a trailing semicolon is left
        // alone.
        if (semicolonOrNewLineSeen && lastSemicolon != null) {
          final boolean isMultiLiner =
            ((LeafPsiElement) lastSemicolon).getParent().getText().contains("\n");
          if (isMultiLiner) {
            registerProblem(lastSemicolon.getPsi(),
                            RBundle.message("inspection.unnecessary.semicolon.message"),
                            new RemoveUnnecessarySemicolonQuickFix());
          }
        }
      }
    };
  }

  private static class RemoveUnnecessarySemicolonQuickFix implements LocalQuickFix {
    @Override
    @NotNull
    public String getFamilyName() {
      return RBundle.message("inspection.unnecessary.semicolon.quickfix.message");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // Deletes the semicolon that the problem was registered on.
      descriptor.getPsiElement().delete();
    }
  }
}
