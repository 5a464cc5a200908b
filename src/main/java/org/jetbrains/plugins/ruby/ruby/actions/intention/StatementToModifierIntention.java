/*
 * Rewrites a Ruby if or unless statement whose body is a single statement into its trailing
 * modifier form, such as "statement if condition". isAvailable and invoke both take the nearest
 * conditional enclosing the caret and use getBodyIfAvailable as their shared eligibility test.
 * invoke then joins the body statement, the keyword from getName and the condition text, parses
 * the result with the element factory and replaces the whole statement. A parse result that is not
 * a modifier statement is logged as an error but still substituted.
 */
package org.jetbrains.plugins.ruby.ruby.actions.intention;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.actions.intention.base.AbstractRubyIntention;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RCondition;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RConditionalStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RIfStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RUnlessStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements.RModifierStatement;

public class StatementToModifierIntention extends AbstractRubyIntention {
  private static final Logger LOG = Logger.getInstance(StatementToModifierIntention.class);

  @NotNull
  public String getText() {
    return RBundle.message("ruby.intentions.statement.to.modifier");
  }

  @NotNull
  public String getFamilyName() {
    return RBundle.message("ruby.intentions.statement.to.modifier");
  }

  @Nullable
  private static RCompoundStatement getBodyIfAvailable(RConditionalStatement statement) {
    if (statement == null) {
      return null;
    }

    if (statement instanceof RIfStatement) {
      final RIfStatement ifStatement = (RIfStatement)statement;
      final RCompoundStatement thenBlock = ifStatement.getThenBlock();
      // `if x` with a single `foo` qualifies. Adding an else, an elsif or a second statement makes
      // it return null.
      if (ifStatement.getElseBlock() == null && ifStatement.getElsifBlocks().size() == 0 &&
          thenBlock != null && thenBlock.getStatements().size() == 1) {
        return thenBlock;
      }
    }

    if (statement instanceof RUnlessStatement) {
      final RUnlessStatement unlessStatement = (RUnlessStatement)statement;
      // Unless statements are only checked for an else branch and a single statement.
      if (unlessStatement.getElseBlock() == null &&
          unlessStatement.getThenBlock().getStatements().size() == 1) {
        return unlessStatement.getThenBlock();
      }
    }

    // Any conditional that is neither if nor unless is never eligible.
    return null;
  }

  @Nullable
  private static String getName(RConditionalStatement statement) {
    if (statement == null) {
      return null;
    }

    if (statement instanceof RIfStatement) {
      return "if";
    }

    if (statement instanceof RUnlessStatement) {
      return "unless";
    }

    return null;
  }

  @Override
  public boolean isAvailable(@NotNull final Project project, final Editor editor, final PsiFile file) {
    if (!super.isAvailable(project, editor, file)) {
      return false;
    }
    final PsiElement element = file.findElementAt(editor.getCaretModel().getOffset());
    final RConditionalStatement st = PsiTreeUtil.getParentOfType(element, RConditionalStatement.class);

    return getBodyIfAvailable(st) != null;
  }

  public void invoke(@NotNull final Project project, final Editor editor, final PsiFile file) throws IncorrectOperationException {
    final PsiElement element = file.findElementAt(editor.getCaretModel().getOffset());
    final RConditionalStatement statement = PsiTreeUtil.getParentOfType(element, RConditionalStatement.class);
    // The body is computed before the null check on the statement; this works because
    // getBodyIfAvailable returns null for null input.
    final RCompoundStatement compoundStatement = getBodyIfAvailable(statement);

    if (statement == null) { return; }
    final RCondition condition = statement.getCondition();
    // Without a condition or an eligible body, invoke leaves the file untouched.
    if (condition == null || compoundStatement == null) { return; }

    // Otherwise do the transformation.
    final String expText = compoundStatement.getStatements().get(0).getText() + ' ' + getName(statement) + ' ' + condition.getText();
    // For example, an `if ready` statement whose body is `run` becomes the text `run if ready`,
    // which is parsed back into a PSI element.
    final RPsiElement modifier = RubyElementFactory.createElementFromText(file, expText);
    // A mismatch is only logged, and the statement is replaced with whatever the factory produced.
    if (!(modifier instanceof RModifierStatement)) {
      LOG.error("expected modifier statement, text: " + expText + "; type = " + modifier);
    }
    statement.replace(modifier);
  }

  /**
   * The replacement edits the document, so it runs inside a write action.
   */
  public boolean startInWriteAction() {
    return true;
  }
}
