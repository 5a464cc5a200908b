/*
 * Offers to replace the string literal under the caret with a symbol of the same content.
 * `isAvailable` checks three things: the content must pass `TextUtil.isCID`, it must not already
 * sit inside a symbol, and it must not be under a topmost call whose call type is
 * `RubyFileCallType`. `invoke` relies on those checks having passed and only re-checks that a
 * string is found.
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
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RBaseString;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.RBaseStringNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyFileCallType;

public class StringToSymbolIntention extends AbstractRubyIntention {
  @NotNull
  public String getText() {
    return RBundle.message("ruby.intentions.string.to.symbol");
  }

  @NotNull
  public String getFamilyName() {
    return RBundle.message("ruby.intentions.string.to.symbol");
  }

  public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile psiFile) {
    if (!super.isAvailable(project, editor, psiFile)) return false;
    PsiElement element = psiFile.findElementAt(editor.getCaretModel().getOffset());
    RBaseString string = RBaseStringNavigator.getByPsiElement(element);
    // The topmost enclosing call is used, so a literal nested anywhere inside such a call is also
    // excluded.
    RCall call = PsiTreeUtil.getTopmostParentOfType(element, RCall.class);
    if (call != null && call.getCallType() instanceof RubyFileCallType) return false;
    // The symbol test covers literals that are already part of a symbol, so the intention is not
    // offered there.
    return string != null && TextUtil.isCID(string.getContent()) && PsiTreeUtil.getParentOfType(element, RSymbol.class) == null;
  }

  public void invoke(@NotNull Project project, Editor editor, PsiFile psiFile) throws IncorrectOperationException {
    PsiElement element = psiFile.findElementAt(editor.getCaretModel().getOffset());
    RBaseString string = RBaseStringNavigator.getByPsiElement(element);
    if (string != null) {
      // The content is prefixed with a colon and parsed, e.g. `'foo'` becomes `:foo`.
      PsiElement newElement = RubyElementFactory.createElementFromText(psiFile, ":" + string.getContent());
      string.replace(newElement);
    }
  }

  public boolean startInWriteAction() {
    return true;
  }
}
