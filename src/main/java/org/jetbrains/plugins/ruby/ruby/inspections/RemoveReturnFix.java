/*
 * Quick fix that removes an unnecessary `return`. When the problem points at the return statement
 * itself, the whole statement is deleted along with the line break before it. Otherwise, the
 * enclosing return statement is replaced by the value it returned, so the expression's result is
 * kept. removeUnnecessaryReturn is public and static and requires a non-null statement.
 */
package org.jetbrains.plugins.ruby.ruby.inspections;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RReturnStatement;

public class RemoveReturnFix implements LocalQuickFix {
  private static final Logger LOG = Logger.getInstance(RemoveReturnFix.class);

  @Override
  @NotNull
  public String getFamilyName() {
    return RBundle.message("inspection.unnecessary.return.statement.remove.fix");
  }

  @Override
  public void applyFix(@NotNull final Project project, @NotNull final ProblemDescriptor descriptor) {
    PsiElement element = descriptor.getPsiElement();
    if (element instanceof RReturnStatement) {
      PsiElement prev = element.getPrevSibling();
      PsiElement pPrev = prev != null ? prev.getPrevSibling() : null;
      PsiElement firstToDelete = null;
      // Handles a return indented on its own line: with prev = "    " (whitespace) and pPrev =
      // "\n", deletion starts at the newline.
      if (prev instanceof PsiWhiteSpace && pPrev != null && "\n".equals(pPrev.getText())) {
        firstToDelete = pPrev;
      }
      // This check runs second, so when the return is directly preceded by a "\n" element,
      // deletion starts there instead.
      if (prev != null && "\n".equals(prev.getText())) {
        firstToDelete = prev;
      }
      if (firstToDelete != null) {
        // Deletes everything from the line break through the return statement, inclusive, so no
        // blank line is left behind.
        element.getParent().deleteChildRange(firstToDelete, element);
      }
      else {
        element.delete();
      }
      return;
    }
    
    // The problem may point inside a return, for example at its keyword, so the enclosing
    // statement is looked up. If none exists, the assertion in removeUnnecessaryReturn fails.
    RReturnStatement statement =
      PsiTreeUtil.getParentOfType(element, RReturnStatement.class);
    removeUnnecessaryReturn(statement);
  }

  public static void removeUnnecessaryReturn(final RReturnStatement statement) {
    LOG.assertTrue(statement != null, "Return statement cannot be null");

    final List<RPsiElement> values = statement.getReturnValues();

    RPsiElement elementForReplacement;
    // A bare `return` yields nil in Ruby, so it becomes a literal `nil`.
    if (values.isEmpty()) {
      elementForReplacement = RubyElementFactory.createElementFromText(statement, "nil");
    }
    else if (values.size() == 1) {
      // `return x` becomes just `x`.
      elementForReplacement = values.get(0);
    }
    else {
      // `return a, b` returns an array in Ruby, so it is rebuilt as the text `[a, b]`.
      final String elementForReplacementText = "[" + StringUtil.join(values, element -> ((PsiElement)element).getText(), ", ") + "]";
      elementForReplacement = RubyElementFactory.createElementFromText(statement, elementForReplacementText);
    }

    statement.replace(elementForReplacement);
  }
}
