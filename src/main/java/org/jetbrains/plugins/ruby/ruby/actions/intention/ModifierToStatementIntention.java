/*
 * Converts a Ruby modifier statement such as "x if cond" into the block form with the keyword,
 * condition, command and closing end on separate lines. Both methods find the nearest
 * RModifierStatement enclosing the caret, and invoke rebuilds it as text from its keyword,
 * condition and command, parses that text and replaces the modifier statement with the result.
 */
package org.jetbrains.plugins.ruby.ruby.actions.intention;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.actions.intention.base.AbstractRubyIntention;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements.RModifierStatement;

public class ModifierToStatementIntention extends AbstractRubyIntention {
  @NotNull
  public String getText() {
    return RBundle.message("ruby.intentions.modifier.to.statement");
  }

  @NotNull
  public String getFamilyName() {
    return RBundle.message("ruby.intentions.modifier.to.statement");
  }

  public boolean isAvailable(@NotNull final Project project, final Editor editor, final PsiFile file) {
    if (!super.isAvailable(project, editor, file)) {
      return false;
    }

    final PsiElement atCaret = file.findElementAt(editor.getCaretModel().getOffset());
    final RModifierStatement modifierStatement = PsiTreeUtil.getParentOfType(atCaret, RModifierStatement.class);

    // Also offered only when the file's view provider has exactly one language.
    return (modifierStatement != null) && (file.getViewProvider().getLanguages().size() == 1);
  }

  public void invoke(@NotNull final Project project, final Editor editor, final PsiFile file) throws IncorrectOperationException {
    final PsiElement elementAtCaret = file.findElementAt(editor.getCaretModel().getOffset());
    final RModifierStatement modifierStatement = PsiTreeUtil.getParentOfType(elementAtCaret, RModifierStatement.class);
    if (modifierStatement == null) {
      return;
    }

    // For example, "puts x unless done" becomes "unless done", then " puts x", then "end", on
    // three lines.
    PsiElement block =
        RubyElementFactory.createElementFromText(file, modifierStatement.getModifierKeyword().getText() + " " +
        modifierStatement.getCondition().getText() + "\n "+
        modifierStatement.getCommand().getText() + "\n" +
        "end");

    modifierStatement.replace(block);
  }

  /**
   * The replace call edits PSI, so the platform must run invoke inside a write action.
   */
  public boolean startInWriteAction() {
    return true;
  }
}
