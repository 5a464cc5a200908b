/*
 * Offers to replace the symbol under the caret with a single-quoted string holding the symbol's
 * value. It is offered only when that value passes `TextUtil.isCID`, and `invoke` finds the same
 * enclosing symbol again before rewriting it.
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
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;

public class SymbolToStringIntention extends AbstractRubyIntention {
  @NotNull
  public String getText() {
    return RBundle.message("ruby.intentions.symbol.to.string");
  }

  @NotNull
  public String getFamilyName() {
    return RBundle.message("ruby.intentions.symbol.to.string");
  }

  public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile psiFile) {
    if (!super.isAvailable(project, editor, psiFile)) return false;
    PsiElement element = psiFile.findElementAt(editor.getCaretModel().getOffset());
    RSymbol symbol = PsiTreeUtil.getParentOfType(element, RSymbol.class);
    // Symbols whose value fails the `isCID` check are not offered, keeping the conversion to the
    // same kind of names that the string-to-symbol intention accepts.
    return symbol != null && TextUtil.isCID(symbol.getValue());
  }

  public void invoke(@NotNull Project project, Editor editor, PsiFile psiFile) throws IncorrectOperationException {
    PsiElement element = psiFile.findElementAt(editor.getCaretModel().getOffset());
    RSymbol symbol = PsiTreeUtil.getParentOfType(element, RSymbol.class);
    if (symbol != null) {
      // The value is wrapped in single quotes without escaping, e.g. `:foo` becomes `'foo'`.
      symbol.replace(RubyElementFactory.createElementFromText(psiFile, "'" + symbol.getValue() + "'"));
    }
  }

  public boolean startInWriteAction() {
    return true;
  }
}
